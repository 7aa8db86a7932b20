/*
 * Gson-mapped per-language channel data. ChannelsApiClient reads the name, description and image
 * only from a channel's first entry.
 */
package tv.mirada.iris.android.androidinterface.comms.channels

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.commons.ImageDto

internal data class LocalisedChannelDto(
    @SerializedName("des")
    val description: String?,

    @SerializedName("img")
    val image: ImageDto?,

    @SerializedName("lan")
    private val language: String,

    @SerializedName("nam")
    val name: String
)
