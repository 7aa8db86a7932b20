package tv.mirada.iris.android.androidinterface.comms.channels

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * The operator's channel lists (or the lists of some bouquets).
 */
internal data class ChannelListsOperatorResponseDto(
    @SerializedName("channelLists")
    val channelLists: List<ChannelListDto>
) : GenericResponseDto() {

    /**
     * One channel list. lastModified is a UTC date in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    data class ChannelListDto(
        @SerializedName("id")
        val id: String?,

        @SerializedName("name")
        val name: String?,

        @SerializedName("label")
        val label: String?,

        @SerializedName("type")
        val type: String?,

        @SerializedName("channelIds")
        val channelIds: List<String?>?,

        @SerializedName("lastModified")
        val lastModified: String?
    )
}
