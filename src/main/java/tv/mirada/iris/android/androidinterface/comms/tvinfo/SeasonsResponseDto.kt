package tv.mirada.iris.android.androidinterface.comms.tvinfo

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * The seasons of a series.
 */
data class SeasonsResponseDto(
    @SerializedName("seasons")
    val seasons: List<SeasonDto>?
) : GenericResponseDto() {

    /**
     * One season; logo is an image path relative to the platform's image base.
     */
    data class SeasonDto(
        @SerializedName("id")
        val id: String?,

        @SerializedName("title")
        val title: String?,

        @SerializedName("logo")
        val logo: String?,

        @SerializedName("parentContentId")
        val parentContentId: String?,

        @SerializedName("seasonNo")
        val seasonNo: Int?
    )
}
