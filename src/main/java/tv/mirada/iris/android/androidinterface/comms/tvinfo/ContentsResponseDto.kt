package tv.mirada.iris.android.androidinterface.comms.tvinfo

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.commons.ContentDto

/**
 * One page of contents. Missing totals stay null and callers read them as 0.
 */
data class ContentsResponseDto(
    @SerializedName("contents")
    val contents: List<ContentDto>?,

    @SerializedName("totalElements")
    val totalElements: Int?,

    @SerializedName("totalPages")
    val totalPages: Int?
) : GenericResponseDto()
