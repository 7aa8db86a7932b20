package tv.mirada.iris.android.androidinterface.comms.recordings.response

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * The reply to a recording change: the changed document's id and lastModified, and, when the
 * change ran into a conflict, the conflicting recordings and their ids. lastModified is a platform
 * date string.
 */
data class TvRecordResponseDto(
    @SerializedName("id")
    private val id: String? = null,

    @SerializedName("lastModified")
    private val lastModified: String? = null,

    @SerializedName("recordings")
    private val recordings: List<RecordingResponseDto>? = null,

    @SerializedName("conflictIds")
    private val conflictIds: List<String>? = null
) : GenericResponseDto() {

    fun id(): String? = id

    fun lastModified(): String? = lastModified

    fun recordings(): List<RecordingResponseDto>? = recordings

    /** Null when no conflict check ran; a check without conflicts gives an empty list. */
    fun conflictIds(): List<String>? = conflictIds
}
