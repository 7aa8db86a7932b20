package tv.mirada.iris.android.utilities.devicetype

/**
 * The device type is the manufacturer and model, e.g. "Google Pixel 7"; [deviceClass] (the app's
 * device class name, e.g. "MOBILE") stands in when the system reports neither.
 */
class DeviceInfoProviderDefault(
    private val properties: DevicePropertiesDefault,
    private val deviceClass: String
) : DeviceInfoProvider {

    override fun getDeviceType(): String =
        listOfNotNull(properties.manufacturer, properties.model)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifEmpty { deviceClass }
}
