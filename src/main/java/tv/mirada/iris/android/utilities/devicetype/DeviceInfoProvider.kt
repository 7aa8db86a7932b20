package tv.mirada.iris.android.utilities.devicetype

/**
 * Describes the device to the platform.
 */
interface DeviceInfoProvider {

    /**
     * The device type sent in the IRIS-DEVICE-TYPE header; null or blank sends none.
     */
    fun getDeviceType(): String?
}
