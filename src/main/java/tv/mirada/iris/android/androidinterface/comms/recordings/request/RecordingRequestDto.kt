package tv.mirada.iris.android.androidinterface.comms.recordings.request

import com.google.gson.annotations.SerializedName

/**
 * A recording document sent to the platform. type names the kind of recording
 * (Recording, EventScheduledRecording, ManualScheduledRecording or LinkedRecordingParent);
 * revision is the lastModified the document was read at (ISO 8601 UTC with milliseconds), null
 * for a new document. Dates are ISO 8601 strings.
 */
data class RecordingRequestDto(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("revision")
    val revision: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("deviceId")
    val deviceId: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("contentId")
    val contentId: String?,

    @SerializedName("channelId")
    val channelId: String?,

    @SerializedName("eventId")
    val eventId: String?,

    @SerializedName("start")
    val start: String?,

    @SerializedName("duration")
    val duration: Int?,

    @SerializedName("period")
    val period: String?,

    @SerializedName("startPadding")
    val startPadding: Int?,

    @SerializedName("endPadding")
    val endPadding: Int?,

    @SerializedName("parentId")
    val parentId: Long?,

    @SerializedName("linkedParentId")
    val linkedParentId: Int?,

    @SerializedName("linkedIds")
    val linkedIds: List<Any?>?,

    @SerializedName("seriesId")
    val seriesId: Int?,

    @SerializedName("manualTitle")
    val manualTitle: String?,

    @SerializedName("manualDescription")
    val manualDescription: String?,

    @SerializedName("seriesLinked")
    val seriesLinked: Boolean?,

    @SerializedName("protected")
    val isProtected: Boolean,

    @SerializedName("active")
    val active: Boolean,

    @SerializedName("watched")
    val watched: Boolean
)
