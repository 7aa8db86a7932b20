package tv.mirada.iris.android.shared.brireria.helper

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo

/**
 * Shared playback metrics state and the building of playback event infos. Callers lock on this
 * class while they change the flags and send the event.
 */
object MetrixHelper {

    /** A playback start has been reported and no stop yet. */
    @JvmField
    var playbackStarted = false

    /** A playback is running. */
    @JvmField
    var playbackActive = false

    /** A pause has been reported for the current playback. */
    @JvmField
    var paused = false

    /** The info of a playback of [event]'s content. */
    @JvmStatic
    fun createPlaybackEventInfo(
        type: PlaybackEventInfo.PlaybackType,
        event: Event?,
        purchases: PurchaseRepository?
    ): PlaybackEventInfo {
        val info = PlaybackEventInfo()
        info.type = type
        info.content = event?.content
        info.playTime = Date()
        return info
    }

    /** The info of a playback of [delivery], with the product the user bought it through. */
    @JvmStatic
    fun createPlaybackEventInfo(
        type: PlaybackEventInfo.PlaybackType,
        delivery: ContentDelivery?,
        purchases: PurchaseRepository?
    ): PlaybackEventInfo {
        val info = PlaybackEventInfo()
        info.type = type
        info.delivery = delivery
        info.content = delivery?.content
        info.playTime = Date()
        if (delivery != null && purchases != null) {
            info.product = delivery.products.firstOrNull { purchases.getProductPurchase(it) != null }
        }
        return info
    }
}
