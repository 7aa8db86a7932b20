/*
 * Holds a compatibility reply that Gson reads from the JSON keys err, mes, ver and enabled.
 */
package tv.mirada.iris.android.androidinterface.comms.compatibility

import com.google.gson.annotations.SerializedName

data class CompatibilityResponseDto(
    @SerializedName("err") val error: Short = 0,
    @SerializedName("mes") val message: String? = null,
    @SerializedName("ver") val version: String? = null,
    @SerializedName("enabled") val enabled: Boolean = false
)
