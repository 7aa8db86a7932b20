package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.ChannelService

/**
 * Whether a delivery can be played on this (OTT) device: an event when its channel is in the
 * viewer's list with a playable stream, a VOD when it has playables. Other deliveries count as
 * available.
 */
class DeliveryAvailableForOTTUseCase(private val channelService: ChannelService) {

    fun isAvailableForOtt(delivery: ContentDelivery): Boolean = when (delivery) {
        is Event -> channelService.getCurrentChannelList().findChannelById(delivery.channelId)?.playable != null
        is VODProgramme -> !delivery.playableList.isNullOrEmpty()
        else -> true
    }
}
