package tv.mirada.iris.android.androidinterface.comms.device

import com.google.gson.annotations.SerializedName

/**
 * The platform's reply about the user's devices: the device list, the provisioning limits and,
 * after a provisioning request, its id. A missing "err" leaves errorCode at 0, which means
 * success.
 */
class DeviceResponseDto {
    @SerializedName("err")
    var errorCode: Short = 0

    @SerializedName("deviceLimit")
    var deviceLimit: String? = null

    @SerializedName("registeredDevices")
    var registeredDevices: String? = null

    @SerializedName("availableDevices")
    var availableDevices: String? = null

    @SerializedName("canProvision")
    var canProvision: Boolean? = null

    @SerializedName("provisionId")
    var provisionId: String? = null

    @SerializedName("devices")
    var devices: List<DeviceDto>? = null

    /**
     * One device of the user. type tells the kind: "STB", "PVR", "NPVR" or another (a plain
     * device such as a phone).
     */
    class DeviceDto {
        @SerializedName("id")
        var id: String? = null

        @SerializedName("did")
        var deviceId: String? = null

        @SerializedName("hardwareId")
        var hardwareId: String? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("label")
        var label: String? = null

        @SerializedName("ipAddress")
        var ipAddress: String? = null

        @SerializedName("port")
        var port: Int? = null

        @SerializedName("macAddress")
        var macAddress: String? = null

        @SerializedName("registrationDate")
        var registrationDate: String? = null

        @SerializedName("deviceGroup")
        var deviceGroup: String? = null

        @SerializedName("active")
        var active: Boolean? = null

        @SerializedName("deviceToken")
        var deviceToken: String? = null

        @SerializedName("provisioningToken")
        var provisioningToken: String? = null

        @SerializedName("timezone")
        var timezone: String? = null

        @SerializedName("configuration")
        var configuration: DeviceConfigurationDto? = null
    }
}
