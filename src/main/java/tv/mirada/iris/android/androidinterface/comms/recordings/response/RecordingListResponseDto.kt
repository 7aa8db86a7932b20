package tv.mirada.iris.android.androidinterface.comms.recordings.response

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * A list of recordings, in the platform's order.
 */
data class RecordingListResponseDto(
    @SerializedName("recordings")
    private val recordings: List<RecordingResponseDto>? = null
) : GenericResponseDto() {

    /** A missing list reads as empty. */
    fun recordings(): List<RecordingResponseDto> = recordings.orEmpty()
}
