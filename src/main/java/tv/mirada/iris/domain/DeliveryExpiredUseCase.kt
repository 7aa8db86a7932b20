package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.EventUtil
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.VODProgramme

/**
 * Whether a content's delivery can no longer be launched: a VOD (or LiveS) past its availability
 * end, an event that has ended outside its catch-up window. No delivery counts as expired.
 */
class DeliveryExpiredUseCase {

    fun isExpired(delivery: ContentDelivery?): Boolean = when (delivery) {
        null -> true
        is VODProgramme -> EventUtil.hasEnded(delivery.availabilityEnd)
        is Event -> delivery.hasEnded() && !delivery.isInCatchUpTime()
        else -> false
    }
}
