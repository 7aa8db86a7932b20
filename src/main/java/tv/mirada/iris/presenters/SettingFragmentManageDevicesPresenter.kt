package tv.mirada.iris.presenters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.comms.DeviceOttResponse
import tv.mirada.iris.android.androidinterface.model.DeviceModel
import tv.mirada.iris.android.androidinterface.model.ProvisioningDevice
import tv.mirada.iris.android.androidinterface.service.DeviceRepository

/**
 * Loads the household's OTT devices (the provisioning service's list, which the screen's disconnect
 * actions act on) from [deviceRepository] into the device management screen.
 */
class SettingFragmentManageDevicesPresenter(
    private val view: SettingFragmentManageDevicesContract.View,
    private val deviceRepository: DeviceRepository?
) : SettingFragmentManageDevicesContract.Presenter {

    private val scope = CoroutineScope(Dispatchers.Main)

    fun loadDevices() {
        val repository = deviceRepository ?: return view.showError()
        view.showLoading()
        scope.launch {
            val devices = try {
                withContext(Dispatchers.IO) {
                    (repository.retryProvisioning()?.data as? DeviceOttResponse)?.deviceList?.devices?.map(::toModel)
                }
            } catch (e: Exception) {
                null
            }
            view.hideLoading()
            when {
                devices == null -> view.showError()
                devices.isEmpty() -> view.showEmptyState()
                else -> view.showDevices(devices)
            }
        }
    }

    /**
     * Disconnects all the user's OTT devices (the device service's reset of provisioning), then
     * lists the devices again.
     */
    fun disconnectAllDevices() {
        val repository = deviceRepository ?: return view.showError()
        view.showLoading()
        scope.launch {
            val result = try {
                withContext(Dispatchers.IO) { repository.resetProvisioning() }
            } catch (e: Exception) {
                null
            }
            view.hideLoading()
            if (result?.isSuccess() == true) loadDevices() else view.showError()
        }
    }

    /** The device is unprovisioned by its MAC address. */
    private fun toModel(device: ProvisioningDevice) = DeviceModel(
        id = device.deviceId ?: "",
        deviceId = device.macAddress ?: "",
        hardwareId = "",
        name = device.label ?: device.type,
        firstName = null,
        lastName = null,
        daysLeft = 0,
        sessions = 0,
        isPlaying = false,
        paused = false,
        isReserved = false
    )
}
