/*
 * Gson-mapped asset key, ppid and API key for advertisement info; every field may be null.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import com.google.gson.annotations.SerializedName

data class AdvertisementInfoDto(
    @SerializedName("assetKey") val assetKey: String?,
    @SerializedName("ppid") val ppid: String?,
    @SerializedName("apiKey") val apiKey: String?
)
