package tv.mirada.iris.android.androidinterface.comms.tvinfo

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.commons.ContentDto
import tv.mirada.iris.android.androidinterface.comms.recordings.response.RecordingResponseDto

/**
 * The episodes of a channel's series player: either contents or, when the query ran on the
 * recordings, recordings. Each entry carries its index in the full list.
 */
data class IndexedContentResponseDto(
    @SerializedName("contents")
    val contents: List<ContentDto>?,

    @SerializedName("recordings")
    val recordings: List<RecordingResponseDto>?,

    @SerializedName("totalElements")
    val totalElements: Int?
) : GenericResponseDto()
