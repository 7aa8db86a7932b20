package tv.mirada.iris.android.androidinterface.comms.recordings.response

import com.google.gson.annotations.SerializedName

/**
 * One recording as the platform returns it. type names the kind of recording (Recording,
 * EventScheduledRecording, ManualScheduledRecording or LinkedRecordingParent); dates are
 * ISO 8601 strings; index is the entry's position in a paged list, when the list has one.
 */
data class RecordingResponseDto(
    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("lastModified")
    val lastModified: String? = null,

    @SerializedName("deviceId")
    val deviceId: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("details")
    val details: String? = null,

    @SerializedName("contentId")
    val contentId: String? = null,

    @SerializedName("channelId")
    val channelId: String? = null,

    @SerializedName("eventId")
    val eventId: String? = null,

    @SerializedName("start")
    val start: String? = null,

    @SerializedName("duration")
    val duration: Int? = null,

    @SerializedName("recDuration")
    val recDuration: Int? = null,

    @SerializedName("period")
    val period: String? = null,

    @SerializedName("status")
    val status: Int? = null,

    @SerializedName("statusCode")
    val statusCode: Int? = null,

    @SerializedName("errorCode")
    val errorCode: Int? = null,

    @SerializedName("conflictIds")
    val conflictIds: List<Long>? = null,

    @SerializedName("startPadding")
    val startPadding: Int? = null,

    @SerializedName("endPadding")
    val endPadding: Int? = null,

    @SerializedName("parentId")
    val parentId: Long? = null,

    @SerializedName("linkedParentId")
    val linkedParentId: Int? = null,

    @SerializedName("linkedIds")
    val linkedIds: List<Long>? = null,

    @SerializedName("seriesId")
    val seriesId: Int? = null,

    @SerializedName("seriesTitle")
    val seriesTitle: String? = null,

    @SerializedName("genres")
    val genres: List<String>? = null,

    @SerializedName("seasonNumber")
    val seasonNumber: String? = null,

    @SerializedName("episodeNumber")
    val episodeNumber: String? = null,

    @SerializedName("subtitle")
    val subtitle: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("manualTitle")
    val manualTitle: String? = null,

    @SerializedName("manualDescription")
    val manualDescription: String? = null,

    @SerializedName("seriesLinked")
    val seriesLinked: Boolean? = null,

    @SerializedName("expirationDate")
    val expirationDate: String? = null,

    @SerializedName("protected")
    val isProtected: Boolean? = null,

    @SerializedName("active")
    val active: Boolean? = null,

    @SerializedName("watched")
    val watched: Boolean? = null,

    @SerializedName("deletedSoon")
    val deletedSoon: Boolean? = null,

    @SerializedName("forced")
    val forced: Boolean? = null,

    @SerializedName("mirroringBlocked")
    val mirroringBlocked: Boolean? = null,

    @SerializedName("index")
    val index: Int? = null
)
