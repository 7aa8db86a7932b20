/*
 * Gson-mapped license entry with URL, system, DRM and its provider, a certificate and a list of
 * HeaderDto headers, all nullable.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import com.google.gson.annotations.SerializedName

data class LicenseDto(
    @SerializedName("url") val url: String?,
    @SerializedName("system") val system: String?,
    @SerializedName("drm") val drm: String?,
    @SerializedName("drm-provider") val drmProvider: String?,
    @SerializedName("cert") val cert: String?,
    @SerializedName("headers") val headers: List<HeaderDto>?
)
