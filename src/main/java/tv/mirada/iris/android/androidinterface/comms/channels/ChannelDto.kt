package tv.mirada.iris.android.androidinterface.comms.channels

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.commons.StreamDto

/**
 * One channel of the line-up. serviceType is the name of a [ServiceType]; the localised entries
 * give its name, image and description, and the stream lists its playables.
 */
internal data class ChannelDto(
    @SerializedName("id")
    val id: String,

    @SerializedName("number")
    val number: Int,

    /** The channel's adult flag: ChannelsApiClient builds the Channel with it as adult. */
    @SerializedName("adult")
    val visible: Boolean,

    @SerializedName("serviceType")
    val serviceType: String,

    @SerializedName("localisedChannels")
    val localisedChannels: List<LocalisedChannelDto>,

    @SerializedName("available")
    val available: Boolean?,

    @SerializedName("ppv")
    val ppv: Boolean,

    @SerializedName("hd")
    val hd: Boolean?,

    @SerializedName("mirroringBlocked")
    val mirroringBlocked: Boolean,

    @SerializedName("ndvr")
    val ndvr: Boolean,

    @SerializedName("trickplaysDisabled")
    val trickplaysDisabled: Boolean?,

    @SerializedName("fingerprintingEnabled")
    val fingerprintingEnabled: Boolean?,

    @SerializedName("streams")
    val streams: List<StreamDto>,

    @SerializedName("startOverStreams")
    val startOverStreams: List<StreamDto>?,

    @SerializedName("catchupStreams")
    val catchupStreams: List<StreamDto>?
)
