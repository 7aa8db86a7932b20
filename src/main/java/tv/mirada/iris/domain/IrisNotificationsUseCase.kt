package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository
import tv.mirada.iris.android.utilities.Clock

/**
 * Reads the notifications that the notifications repository holds, orders them for display and
 * marks them read. [timeProvider] tells the time against which notifications expire.
 */
class IrisNotificationsUseCase(val repository: IrisNotificationsRepository, val timeProvider: Clock) {

    /** The repository, under the name the metrics presenter reads it by. */
    val notificationService: IrisNotificationsRepository
        get() = repository

    /**
     * The notifications in display order: newest publication first, unread before read at the
     * same publication time.
     */
    fun prepareForDisplay(notifications: List<IrisNotification>): List<IrisNotification> =
        notifications.sortedWith(compareByDescending<IrisNotification> { it.publicationDate.time }.thenBy { it.read })

    /**
     * The notifications that the centre lists: those expired by now are left out; the rest come in
     * display order.
     */
    fun mapNotifications(notifications: List<IrisNotification>): List<IrisNotification> {
        val now = timeProvider.currentTimeMillis()
        return prepareForDisplay(notifications.filter { it.timestamp.time > now })
    }

    /**
     * A notification as a screen opens it: its content as component data (one cell) and its
     * message.
     */
    class Notification(
        val id: String,
        val groupId: String?,
        val elements: ElementsComponentData,
        val message: String?
    )

    /** The notification with [id], or null when the repository holds none with that id. */
    fun getNotification(id: String): Notification? =
        repository.getNotificationsData().notifications.firstOrNull { it.id == id }?.let {
            Notification(
                it.id,
                it.groupId,
                ElementsComponentData(
                    it.id, null, null, listOf(it.cell), it.cell.title, null, null, null, 1, 1,
                    null, it.validityExpiryDate, null, null
                ),
                it.cell.message
            )
        }

    /** Marks the notification with [id] as read. */
    fun readNotification(id: String) {
        repository.markNotificationRead(id)
    }
}
