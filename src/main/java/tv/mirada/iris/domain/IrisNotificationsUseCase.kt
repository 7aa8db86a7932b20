package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository

/**
 * Reads the notifications that the notifications repository holds and marks them read.
 */
class IrisNotificationsUseCase(val repository: IrisNotificationsRepository) {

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
