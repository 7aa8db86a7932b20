package tv.mirada.iris.android.androidinterface.comms.device

import com.google.gson.annotations.SerializedName

import tv.iris.logger.comms.SondaStatusDeviceDTO

/**
 * Configuration of a device, including its software update settings.
 */
data class DeviceConfigurationDto(

        @SerializedName("ssu_version") val version: String? = null,
        @SerializedName("ssu_url") val requestSsuUrl: String? = null,
        @SerializedName("ssu_url_request_period") val requestPeriod: Int = 0,
        @SerializedName("ssu_trigger_level") val triggerLevel: Int = 0,
        @SerializedName("usage") val usageId: String? = null,
        @SerializedName("deactivationLevel") val deactivationLevel: Int = 0,
        @SerializedName("ssu") val ssu: List<DeviceSSUDto>? =
            null,

        @SerializedName("sondaStatus") val sondaStatus: SondaStatusDeviceDTO? = null,
        @SerializedName("firmwareSsu") val firmwareSsu: List<DeviceSSUDto>? = null
)
