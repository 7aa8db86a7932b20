package tv.mirada.iris.android.androidinterface.comms.channels

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * The channel line-up.
 */
internal data class AllChannelsResponseDto(
    @SerializedName("channels")
    val channels: List<ChannelDto>
) : GenericResponseDto()
