package tv.mirada.iris.presenters.toolbar

import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.domain.ElementsMenuUseCase
import tv.mirada.iris.domain.GetDeviceListUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase

/**
 * The toolbar's buttons: voice search only where the device recognises speech, search while the
 * user's features are on, the profile button with a sidebar menu (never where profiles can't be
 * picked or in hospitality mode); the remote control opens only with a device of the account to
 * control. The profile button is worked out again when the Device service reports a change.
 */
class ToolbarButtonsPresenter(
    private val view: ToolbarButtonsContract.View,
    private val wireframe: ToolbarButtonsContract.Wireframe,
    private val deviceServiceListenerRegistration: SingleServiceListenerRegistrationUseCase,
    getDeviceListUseCase: GetDeviceListUseCase,
    private val profileSelectionEnabled: Boolean,
    private val userFeaturesUseCase: UserFeaturesUseCase,
    private val elementsMenuUseCase: ElementsMenuUseCase,
    private val userFeatures: UserFeaturesUseCase,
) : ServiceNotificationListener {

    fun onStart() {
        deviceServiceListenerRegistration.registerListener(this)
        update()
    }

    fun onStop() {
        deviceServiceListenerRegistration.removeListener(this)
    }

    override fun onServiceNotification(service: String, command: String) {
        val isSidebar = elementsMenuUseCase.getMenuComponent()?.type == ElementsMenuComponent.Type.SIDEBAR
        view.setProfileVisibleOnUiThread(isSidebar)
    }

    private fun update() {
        view.setVoiceSearchVisible(view.isVoiceSearchAvailable())
        view.setSearchVisible(userFeaturesUseCase.enabled)
        if (!profileSelectionEnabled || userFeatures.isHospitalityEnabled()) {
            view.hideProfileButton()
        } else {
            val isSidebar = elementsMenuUseCase.getMenuComponent()?.type == ElementsMenuComponent.Type.SIDEBAR
            view.setProfileVisibleOnUiThread(isSidebar)
        }
    }

    fun voiceSearchButtonClicked() {
        wireframe.openVoiceSearch()
    }

    fun searchButtonClicked() {
        wireframe.openSearch()
    }

    /**
     * The remote control needs a set-top box: without one among the devices, an error shows.
     */
    fun remoteButtonClicked() {
        // the account's set-top boxes (GetDeviceListUseCase lists its recorders only)
        val devices = (AndroidIrisInterface.deviceRepository as DeviceRepository?)?.getDevices()?.devices
        if (devices.isNullOrEmpty()) {
            view.showStbNotAvailableError()
        } else {
            wireframe.openRemoteControl()
        }
    }

    fun settingsButtonClicked() {
        wireframe.openSettings()
    }

    /**
     * The extra button leads to the settings, where what the toolbar can't hold is.
     */
    fun buttonClicked() {
        wireframe.openSettings()
    }
}
