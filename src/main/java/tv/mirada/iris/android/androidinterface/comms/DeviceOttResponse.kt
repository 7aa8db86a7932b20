package tv.mirada.iris.android.androidinterface.comms

import tv.mirada.iris.android.androidinterface.model.Device
import tv.mirada.iris.android.androidinterface.model.ProvisioningDeviceList

/**
 * The user's OTT devices as the provisioning service lists them.
 */
class DeviceOttResponse : GenericResponse() {

    /** How many more devices may be provisioned. */
    var availableDevices: Int = 0

    var deviceList: ProvisioningDeviceList? = null

    var data: ProvisioningData? = null

    /**
     * The provisioned devices with their tokens. When provisioningDataCacheable is true, a cached
     * provisioning stays valid and the tokens need not be applied again.
     */
    class ProvisioningData {

        var provisioningDataCacheable: Boolean = false

        var devices: List<Device> = emptyList()

        fun findDevice(hardwareId: String?): Device? = devices.firstOrNull { it.hardwareId == hardwareId }
    }
}
