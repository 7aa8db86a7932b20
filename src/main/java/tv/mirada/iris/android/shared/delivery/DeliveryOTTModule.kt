package tv.mirada.iris.android.shared.delivery

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.VODProgramme

/**
 * What is delivered over the internet (OTT) rather than through a set-top box: a channel with a
 * stream of its own, content published in the OTT section.
 */
object DeliveryOTTModule {

    private const val OTT_SECTION = "OTT"

    /**
     * A channel is OTT when it has a playable stream with an address.
     */
    @JvmStatic
    fun isOttChannel(channel: Channel?): Boolean = channel?.playable?.url != null

    /**
     * Whether [sections] include the OTT section.
     */
    @JvmStatic
    fun hasOtt(sections: List<String>?): Boolean =
        sections?.any { OTT_SECTION.equals(it, ignoreCase = true) } == true

    /**
     * The delivery of [content] that [delivery] stands for: [delivery] itself when it belongs to
     * [content] (or carries no content of its own), otherwise null.
     */
    @JvmStatic
    fun resolveDelivery(content: Content?, delivery: ContentDelivery?): ContentDelivery? {
        if (delivery == null) return null
        val own = delivery.content
        return if (own == null || content == null || own === content || own.id == content.id) delivery else null
    }

    /**
     * A delivery is OTT when its content is in the OTT section or the delivery lists OTT among its
     * features.
     */
    @JvmStatic
    fun isOtt(delivery: ContentDelivery?): Boolean =
        delivery != null && (hasOtt(delivery.content?.sections) || hasOtt(delivery.features))

    /**
     * The stream to play for [delivery]: the first playable of [recording] when there is one,
     * else, with [useContentStreams], the first stream of the delivery's content, without it the
     * first playable of the delivery itself (a VOD programme's); otherwise null.
     */
    @JvmStatic
    fun getPlaybackDelivery(delivery: ContentDelivery?, recording: Recording?, useContentStreams: Boolean): Playable? {
        recording?.playableList?.firstOrNull()?.let { return it }
        return if (useContentStreams) delivery?.content?.streams?.firstOrNull() else (delivery as? VODProgramme)?.playables?.firstOrNull()
    }

    /**
     * Whether the channel can be played here, over its own stream (see [isOttChannel]).
     */
    @JvmStatic
    fun isOttPlayable(channel: Channel?): Boolean = isOttChannel(channel)

    /**
     * The event's catch-up stream, null when it has none.
     */
    @JvmStatic
    fun getCatchupPlayable(event: Event): Playable? = event.catchUpPlayables?.firstOrNull() as Playable?

    /**
     * The event's start-over stream, null when it has none.
     */
    @JvmStatic
    fun getStartOverPlayable(event: Event): Playable? = event.startOverPlayables?.firstOrNull() as Playable?
}
