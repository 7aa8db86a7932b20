package tv.mirada.iris.android.utilities.devicetype

import android.os.Build

/**
 * The device's own properties, as the system reports them.
 */
class DevicePropertiesDefault {

    val manufacturer: String?
        get() = Build.MANUFACTURER

    val model: String?
        get() = Build.MODEL
}
