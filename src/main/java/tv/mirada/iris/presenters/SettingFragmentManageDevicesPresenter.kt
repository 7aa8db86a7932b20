package tv.mirada.iris.presenters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.model.Device
import tv.mirada.iris.android.androidinterface.model.DeviceModel
import tv.mirada.iris.android.androidinterface.service.DeviceRepository

/**
 * Loads the household's devices from [deviceRepository] into the device management screen.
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
                withContext(Dispatchers.IO) { repository.getDevices()?.devices?.map(::toModel) }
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

    private fun toModel(device: Device) = DeviceModel(
        id = device.id ?: "",
        deviceId = device.deviceId ?: "",
        hardwareId = device.hardwareId ?: "",
        name = device.name ?: device.label,
        firstName = null,
        lastName = null,
        daysLeft = 0,
        sessions = 0,
        isPlaying = false,
        paused = false,
        isReserved = false
    )
}
