package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * How to open a partner app: its deep link, its Android package and any data it is launched with.
 */
data class AppDetailsDto(
    @SerializedName("appLink")
    val appLink: String?,

    @SerializedName("appPackage")
    val appPackage: String?,

    @SerializedName("appData")
    val appData: String?
)
