package tv.mirada.iris.android.androidinterface.model.provisioning

/**
 * Holds the provisioning data of a device.
 */
data class DeviceOttProvision(val provisioningData: Any? = null)
