package tv.mirada.iris.android.androidinterface.model

import java.io.Serializable
import java.util.Date

/**
 * Where playback of a content stopped, with the track settings in use. The constructor takes the
 * stored form; the request fields (uuid, serviceId, kind, times, position, seriesId, occurrence)
 * are set by the bookmark service.
 *
 * bookmarkId is id, settings is sessionSettings, lastUpdated is lastModified and deliveryId is
 * onDemandId.
 */
open class Bookmark(
    bookmarkId: Int? = null,
    var scope: String? = null,
    var contentId: String? = null,
    var onDemandId: String? = null,
    var eventId: String? = null,
    var recordingId: String? = null,
    var ufd: String? = null,
    var time: String? = null,
    var seriesCid: String? = null,
    var season: Int? = null,
    var episode: Int? = null,
    settings: SessionSettings? = null,
    var disabledContinueWatching: Boolean? = null,
    var lastModified: Date? = null
) : Serializable {

    var id: Int? = bookmarkId

    @JvmField
    var sessionSettings: SessionSettings? = settings

    var uuid: String? = null
    var serviceId: String? = null
    var kind: String? = null
    var startTime: String? = null
    var stopTime: String? = null
    var seriesId: Int? = null
    var occurrence: String? = null

    /**
     * Resume position in seconds; null when there is none. Java and Kotlin callers also read it
     * through getPosition(), so the property getter has another JVM name.
     */
    @get:JvmName("positionValue")
    var position: Int? = null

    val bookmarkId: Int?
        get() = id

    val settings: SessionSettings?
        get() = sessionSettings

    var lastUpdated: Date?
        get() = lastModified
        set(value) {
            lastModified = value
        }

    val deliveryId: String?
        get() = onDemandId

    fun getPosition(): Int? = position
}
