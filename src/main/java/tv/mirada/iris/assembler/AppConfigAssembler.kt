/*
 * Lazily builds a DeviceInfoProvider from default device properties and the device class name in
 * AppConfig. It caches the provider in a private field, so each assembler instance returns that
 * same provider on every later read of deviceInfoProvider.
 */
package tv.mirada.iris.assembler

import tv.mirada.iris.android.utilities.devicetype.DeviceInfoProvider
import tv.mirada.iris.android.utilities.devicetype.DeviceInfoProviderDefault
import tv.mirada.iris.android.utilities.devicetype.DevicePropertiesDefault
import tv.mirada.iris.uiframework.core.AppConfig

/**
 * Provide generic app config properties defined by the app layer.
 */
class AppConfigAssembler {

    private var deviceInfoProviderDefault: DeviceInfoProviderDefault? = null

    val deviceInfoProvider: DeviceInfoProvider
        get() {
            if (deviceInfoProviderDefault == null) {
                deviceInfoProviderDefault = DeviceInfoProviderDefault(DevicePropertiesDefault(), AppConfig.deviceClass.name)
            }
            return deviceInfoProviderDefault!!
        }

}
