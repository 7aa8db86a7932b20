/*
 * Gathers one playback's details in nullable, publicly mutable fields that callers fill in one at
 * a time before tracking. The wrapper itself reads errorCode and edgeIp when building the
 * stop-playback event. Nested enums classify the playback type, trickplay mode, source and the app
 * section where playback began, and toString renders the fields for logging.
 */
package tv.mirada.iris.android.shared.brireria.wrapper

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Product

class PlaybackEventInfo {
    @JvmField var content: Content? = null
    @JvmField var delivery: ContentDelivery? = null
    @JvmField var channel: Channel? = null
    @JvmField var playTime: Date? = null
    @JvmField var playPosition: Long? = null
    @JvmField var product: Product? = null
    @JvmField var type: PlaybackType? = null
    @JvmField var trickplayMode: TrickplayMode? = null
    @JvmField var subscription: Subscription? = null
    @JvmField var errorCode: String? = null
    @JvmField var errorMessage: String? = null
    @JvmField var pageName: String? = null
    @JvmField var appSection: AppSection? = null
    @JvmField var options: Options? = null
    @JvmField var playable: Playable? = null
    @JvmField var ip: String? = null
    @JvmField var hostName: String? = null
    // Edge ip
    @JvmField var edgeIp: String? = null

    var isCancelled: Boolean = false


    /**
     * sourceType and trickplaySpeed are printed as the literal null because the class has no such
     * fields. edgeIp and hostName are not printed.
     */
    override fun toString(): String {
        return "PlaybackEventInfo{" +
                "content=" + content +
                ", delivery=" + delivery +
                ", channel=" + channel +
                ", playTime=" + playTime +
                ", playPosition=" + playPosition +
                ", product=" + product +
                ", type=" + type +
                ", sourceType=null" +
                ", trickplayMode=" + trickplayMode +
                ", trickplaySpeed=null" +
                ", subscription=" + subscription +
                ", errorCode='" + errorCode + '\''.toString() +
                ", errorMessage='" + errorMessage + '\''.toString() +
                ", pageName='" + pageName + '\''.toString() +
                ", appSection=" + appSection +
                ", options=" + options +
                ", playable=" + playable +
                ", ip='" + ip + '\''.toString() +
                ", isCancelled=" + isCancelled +
                '}'.toString()
    }

    /**
     * toString returns label, so string conversion yields the hyphenated lowercase form. For
     * example, RENTAL_HISTORY becomes rental-history.
     */
    enum class AppSection(@JvmField val label: String) {
        CATALOGUE("catalogue"),
        RENTAL_HISTORY("rental-history"),
        MY_RENTALS("my-rentals"),
        DEEP_LINK("deeplink"),
        SEARCH("search"),
        LIKE_THIS("like-this"),
        MINIGUIDE("miniguide"),
        VC_MOSAIC("vc-mosaic"),
        VC_VOD("vc-vod"),
        CD_STB_REMOTEPLAY("cd-stb-remoteplay"),
        RECORDING("recording"),
        PLAYBACK_CONTINUITY("playback-continuity");

        override fun toString(): String {
            return label;
        }
    }

    /**
     * trackPurchase also picks from this enum: an Event delivery maps to TV, and any other
     * delivery maps to VOD.
     */
    enum class PlaybackType {
        TV,
        RETROGRID,
        TIMESHIFT,
        VOD,
        VODPREVIEW,
        NPAUSE,
        STARTOVER,
        PVR
    }

    enum class SourceType {
        DVB,
        OTT,
        IPTV,
        OTHER
    }

    enum class TrickplayMode {
        PAUSE,
        RW,
        FW,
        SEEK,
        PLAY
    }
}
