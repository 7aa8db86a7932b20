/*
 * Gson model of one playable video entry: its address, packaging, format, DRM provider and
 * persistence flag, licences and advertising data. The JSON keys packg, drm-provider,
 * drm-persistent and ads map to longer property names, and every property defaults to null when
 * its key is absent.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import com.google.gson.annotations.SerializedName

data class VideoDto(
    @SerializedName("provider")
    val provider: String? = null,
    @SerializedName("packg")
    val packaging: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("format")
    val format: String? = null,
    @SerializedName("drm-provider")
    val drmProvider: String? = null,
    @SerializedName("drm-persistent")
    val isDrmPersistent: Boolean? = null,
    @SerializedName("locator")
    val locator: String? = null,
    @SerializedName("licenses")
    val licenses: List<LicenseDto>? = null,
    @SerializedName("ads")
    val advertisementInfo: AdvertisementInfoDto? = null
)
