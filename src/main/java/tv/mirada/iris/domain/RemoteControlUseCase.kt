package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.IrisPlatform
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository

/**
 * Whether the app may control (and play on) the user's set-top box: the platform names a remote
 * control connection mode for it, and the account has a box (as the toolbar's remote button asks).
 */
class RemoteControlUseCase(private val platform: IrisPlatform?) {

    fun isRemoteControlEnabled(): Boolean = !platform?.settings?.connectionMode.isNullOrBlank() &&
        !(AndroidIrisInterface.deviceRepository as? DeviceRepository)?.getDevices()?.devices.isNullOrEmpty()
}
