/*
 * Gson-mapped stream locator reply holding the allowed flag, error code and message, provider,
 * version, videos, tracking data and cacheable licenses and playables. The JSON keys exterr,
 * licenses and urls differ from the Kotlin names, so a rename must keep the SerializedName values.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import com.google.gson.annotations.SerializedName

data class PlayableUrlAndLicenseDto(
    @SerializedName("allowed") val allowed: Boolean?,
    @SerializedName("err") val err: Int?,
    @SerializedName("mes") val mes: String?,
    @SerializedName("provider") val provider: String?,
    @SerializedName("responseCode") val responseCode: String?,
    @SerializedName("ver") val ver: Int?,
    @SerializedName("videos") val videos: List<VideoDto>?,
    @SerializedName("tracking") val tracking: TrackingInfoDto?,
    @SerializedName("exterr") val extendedError: String?,
    @SerializedName("licenses") val cacheableLicenses: List<LicenseDto>?,
    @SerializedName("urls") val cacheablePlayables: List<VideoDto>?
)
