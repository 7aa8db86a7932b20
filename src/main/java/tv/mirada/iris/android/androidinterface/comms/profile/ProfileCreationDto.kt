package tv.mirada.iris.android.androidinterface.comms.profile

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * Whether new users of a language and region skip creating profiles. A missing "skip" reads as
 * false.
 */
class ProfileCreationDto : GenericResponseDto() {
    @SerializedName("skip")
    var skip: Boolean = false
}
