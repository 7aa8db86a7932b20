/*
 * Declares the device-management screen's view callbacks for loading, error, empty, list and
 * single-device states, with a presenter that declares no members.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.DeviceModel

interface SettingFragmentManageDevicesContract {
    interface View {
        fun showEmptyState()
        fun showError()
        fun showLoading()
        fun hideLoading()
        fun showDevices(devices: List<DeviceModel>)
        fun showDevice(device: DeviceModel)
    }

    interface Presenter
}
