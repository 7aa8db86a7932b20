package tv.mirada.iris.android.androidinterface.comms.device

import com.google.gson.annotations.SerializedName

/**
 * One software update offered to the device, with the same keys as the single update that
 * DeviceConfigurationDto carries at its top level.
 */
data class DeviceSSUDto(
        @SerializedName("ssu_version") val version: String? = null,
        @SerializedName("ssu_url") val url: String? = null,
        @SerializedName("ssu_trigger_level") val triggerLevel: Int = 0
)
