/*
 * Shows one device's details as a preference list and asks for confirmation before pausing its
 * playback or unprovisioning it. The device is kept in the fragment's arguments bundle, so it
 * survives re-creation. updatePreferences writes each refreshed device back there and sets whether
 * the pause item is visible and the disconnect item enabled. A DeviceDetailPresenter built in
 * onViewCreated receives the device and reports refreshes through onDeviceRefreshed. The settings
 * host is held by a weak reference that is also handed to each IrisPreference; clicks and close do
 * nothing until that host is set.
 */
package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.lang.ref.WeakReference
import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.android.androidinterface.model.DeviceModel
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.DeviceProvisionUseCase
import tv.mirada.iris.presenters.DeviceDetailContract
import tv.mirada.iris.presenters.DeviceDetailPresenter
import tv.mirada.iris.screens.settings.interfaces.SettingsSubFragment
import tv.mirada.iris.screens.settings.views.IrisPreference
import unnamed.DeviceActionListener

/**
 * Fragment to handle device detail.
 */
class DeviceDetailFragment(device: DeviceModel?) : PreferenceFragmentCompat(), DeviceDetailContract.View,
    SettingsSubFragment {

    /**
     * The fragment manager re-creates this fragment through this constructor (after a configuration
     * change), and gives it back its arguments, which keep the device.
     */
    constructor() : this(null)

    /**
     * Runs for both constructors, before anything reads device; the no-argument path stores null
     * here until the fragment manager supplies the saved arguments.
     */
    init {
        arguments = bundleOf(DEVICE to device)
    }

    /**
     * Backed entirely by the arguments bundle; the getter casts to a non-null DeviceModel, so a
     * device must have been stored first.
     */
    var device: DeviceModel
        get() = requireArguments().getSerializable(DEVICE) as DeviceModel
        set(value) = requireArguments().putSerializable(DEVICE, value)

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: DeviceDetailPresenter

    /**
     * The reference is weak so this fragment does not keep the host alive. It stays empty until
     * attachToFragment, and while it is empty, close and preference clicks do nothing. A re-created
     * fragment takes its parent, the settings screen, as its host.
     */
    private var settingsFragmentRef: WeakReference<PreferenceFragment> = WeakReference(null)

    companion object {

        // The disconnect item is enabled only when the device's sessions count is at most this
        // value, so only with zero or fewer sessions.
        const val MAX_SESSIONS_FOR_DISCONNECT = 0

        private const val DEVICE = "device"
    }

    override fun onDeviceRefreshed(refreshDevice: DeviceModel) {
        updatePreferences(refreshDevice)
    }

    override fun attachToFragment(settingsFragment: PreferenceFragment) {
        // The host must be a SettingsFragment, since any other PreferenceFragment fails this cast.
        settingsFragmentRef = WeakReference<PreferenceFragment>(settingsFragment as SettingsFragment)
    }

    override fun close() {
        settingsFragmentRef.get()?.closeScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only attaches when no host is set yet, and only if the parent is a SettingsFragment;
        // otherwise the reference stays empty.
        if (settingsFragmentRef.get() == null) (parentFragment as? SettingsFragment)?.let { attachToFragment(it) }

        // Tied to the view's lifecycle scope, so its coroutines stop when the view is destroyed.
        presenter = DeviceDetailPresenter(
            viewLifecycleOwner.lifecycleScope,
            this,
            DeviceProvisionUseCase(deviceRepository = AndroidIrisInterface.deviceRepository),
            UseCaseAssembler.playbackConcurrencyUseCase(),
            device
        )

        // Second pass, now that the host may be attached, so the IrisPreferences receive a filled
        // reference.
        updatePreferences(null)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_device_detail, rootKey)
        // First pass, once the screen exists, so the items match the stored device.
        updatePreferences(null)
    }

    /**
     * Update the preferences with the provided device.
     */
    fun updatePreferences(device: DeviceModel?) {
        // A null argument keeps the stored device; a non-null one replaces it in the arguments.
        device?.let { this.device = it }

        (0 until preferenceScreen.preferenceCount).forEach { index ->
            getPreferenceScreen().getPreference(index).let { preference ->
                (preference as? IrisPreference)?.also {
                    // Every IrisPreference shares this fragment's weak reference, so all of them
                    // see the same host.
                    it.settingsFragmentRef = settingsFragmentRef
                }

                when (val key = preference.key) {
                    "pref_pause" -> {
                        // The pause item is shown only for a paused device.
                        preference.isVisible = this.device.paused
                    }
                    "pref_disconnect" -> {
                        preference.isEnabled = this.device.sessions <= MAX_SESSIONS_FOR_DISCONNECT
                    }
                }
            }
        }
    }

    /**
     * Every click is reported as handled. With no host set, nothing happens; any key other than
     * "pref_pause" opens the unprovision dialog.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        settingsFragmentRef.get()?.also {
            when (preference.key) {
                "pref_pause" -> {
                    val builder = AlertDialog.Builder(requireContext()).apply {
                        setTitle(R.string.SETTINGS_MANAGE_DEVICES_STOP_PLAYBACK)
                        setMessage(R.string.SETTINGS_MANAGE_DEVICES_STOP_PLAYBACK_LABEL)
                    }.setPositiveButton(
                        R.string.popup_ok,
                        DeviceActionListener(this@DeviceDetailFragment, 1)
                    )
                        .setNegativeButton(R.string.GENERIC_CANCEL, null)

                    // The popup style is applied to the created dialog before it is shown.
                    builder.create().apply {
                        applyPopupStyle(this)
                    }.show()
                }
                else -> {
                    val builder = AlertDialog.Builder(requireContext()).apply {
                        setTitle(R.string.SETTINGS_MANAGE_DEVICES_UNPROVISION)
                        setMessage(R.string.SETTINGS_MANAGE_DEVICES_UNPROVISION_LABEL)
                    }.setPositiveButton(
                        R.string.popup_ok,
                        DeviceActionListener(this@DeviceDetailFragment, 0)
                    ).setNegativeButton(R.string.GENERIC_CANCEL, null)

                    builder.create().apply {
                        applyPopupStyle(this)
                    }.show()
                }
            }
        }

        return true
    }
}
