package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * One stream of a content or delivery. xurl is the stream URL and rightKey its protection (CLEAR,
 * PREMIUM, MULTIRIGHTS ...); lstPackagingDrm lists the packaging/DRM combinations of premium and
 * multi-rights streams. lstPos and lastUpdate are the resume position and its time.
 */
data class StreamDto(
    @SerializedName("xurl")
    val xurl: String?,

    @SerializedName("rightKey")
    val rightKey: String?,

    @SerializedName("albumId")
    val albumId: String?,

    @SerializedName("albumExtId")
    val albumExtId: String?,

    @SerializedName("lstPos")
    val lstPos: Int?,

    @SerializedName("lastUpdate")
    val lastUpdate: Long?,

    @SerializedName("lstPackagingDrm")
    val lstPackagingDrm: List<PackagingDrmDto>?
) {

    /**
     * A packaging name with the DRM names it can be played with.
     */
    data class PackagingDrmDto(
        @SerializedName("packaging")
        val packaging: String?,

        @SerializedName("drms")
        val drms: List<String>?
    )
}
