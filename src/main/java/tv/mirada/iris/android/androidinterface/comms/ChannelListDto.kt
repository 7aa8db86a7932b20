package tv.mirada.iris.android.androidinterface.comms

import com.google.gson.annotations.SerializedName

/**
 * A user's channel list (favourites or blocked channels) as the user reply sends it. Java callers
 * read the fields directly; lastModified is the raw timestamp text and any key may be absent.
 */
class ChannelListDto {

    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("nam")
    @JvmField
    var name: String? = null

    @SerializedName("typ")
    @JvmField
    var type: String? = null

    @SerializedName("cha")
    @JvmField
    var channelIds: List<String>? = null

    @SerializedName("lastModified")
    @JvmField
    var lastModified: String? = null
}
