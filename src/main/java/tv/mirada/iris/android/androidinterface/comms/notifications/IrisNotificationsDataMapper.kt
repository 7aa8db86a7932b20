package tv.mirada.iris.android.androidinterface.comms.notifications

import tv.mirada.iris.android.androidinterface.comms.commons.parseIrisDate
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.model.IrisNotificationsData
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseCell
import tv.mirada.iris.android.utilities.Clock

/**
 * Maps a notifications message, pushed or fetched from [source], to IrisNotificationsData. An entry
 * without an id or a cell is left out; one without a publication date is published at the time
 * of [clock].
 */
class IrisNotificationsDataMapper(val source: String, private val clock: Clock) {

    fun map(dto: NotificationsDataDto): IrisNotificationsData = IrisNotificationsData(
        version = dto.version,
        badgeCount = dto.badgeCount,
        language = dto.language,
        notifications = dto.notifications.orEmpty().mapNotNull { map(it) }
    )

    private fun map(dto: NotificationsDataDto.NotificationDto): IrisNotification? {
        val id = dto.id ?: return null
        val cell = dto.cell ?: return null
        return IrisNotification(
            id = id,
            groupId = dto.groupId,
            shown = false,
            globalShown = false,
            localShown = false,
            interacted = false,
            cell = parseCell(cell),
            publicationDate = dto.publicationDate.parseIrisDate() ?: clock.now(),
            validityExpiryDate = dto.validityExpiryDate.parseIrisDate(),
            messageExpiryDate = dto.messageExpiryDate.parseIrisDate()
        )
    }
}
