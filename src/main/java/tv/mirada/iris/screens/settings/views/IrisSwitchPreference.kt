/*
 * Binds a header-style switch to a setting chosen by the key. On every bind it looks up the switch
 * and its progress bar, clears any old listener, and then wires the switch for the key. Some keys
 * hand the switch to a helper listener or enabler object. Others set the checked state from the
 * profile, debug options or a preferences store, then either forward changes to changeListener or
 * save them. settingsFragmentRef must be assigned before binding; if the fragment is gone, nothing
 * is wired.
 */
package tv.mirada.iris.screens.settings.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import java.lang.ref.WeakReference
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.settings.SettingsProfilesEnabledListener
import tv.mirada.iris.screens.settings.SettingsTimeFormatListener
import tv.mirada.iris.screens.settings.enablers.ParentalControlEnabler
import tv.mirada.iris.screens.settings.enablers.SSLCertificateDisabler
import tv.mirada.iris.screens.settings.fragments.PreferenceFragment
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.uiframework.core.AppConfig

/**
 * Switch preference that binds its switch to the setting identified by its key.
 */
class IrisSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : SwitchPreference(context, attrs, defStyleAttr, defStyleRes) {
    init {
        layoutResource = R.layout.preference_header_switch_item
    }

    /**
     * This must be assigned before the first bind, or onBindViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settingsFragmentRef: WeakReference<PreferenceFragment>

    /**
     * Supplies the initial state for the profile switches; a null profile leaves them unchecked.
     */
    var profile: Profile? = null
    /**
     * Receives changes from the profile switches. The household purchase switch reports under the
     * key "householdPinSelector", not its own key.
     */
    var changeListener: OnChangedValueListener? = null
    /**
     * Replaced on each bind with the switch found in the current holder.
     */
    var switchWidget: SwitchCompat? = null

    interface OnChangedValueListener {
        fun onValueChanged(key: String?, newValue: Boolean)
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val fragment: PreferenceFragment = settingsFragmentRef.get() ?: return
        switchWidget =
            holder.findViewById(R.id.preferenceHeaderSwitchWidget) as SwitchCompat
        val progressBarWidget: ProgressBar =
            holder.findViewById(R.id.preferenceHeaderProgressBarWidget) as ProgressBar
        // A recycled switch may still carry another row's listener. Clearing it first keeps the
        // checked-state assignments below from firing that listener.
        switchWidget?.setOnCheckedChangeListener(null)

        key?.run {
            when (this) {
                "enableProfilePreference" -> SettingsProfilesEnabledListener(fragment as SettingsFragment, switchWidget)
                "timeFormatModePreference" -> SettingsTimeFormatListener(switchWidget)
                "minorProfileSelector" -> {
                    // The state is set before the listener is attached, so the initial value is
                    // not reported as a change.
                    switchWidget?.isChecked = profile?.type == Profile.Type.MINOR
                    switchWidget?.setOnCheckedChangeListener { _, isChecked: Boolean ->
                        changeListener?.onValueChanged("minorProfileSelector", isChecked)
                    }
                }
                "personalPinSelector" -> {
                    switchWidget?.isChecked = profile?.hasPersonalPin == true
                    switchWidget?.setOnCheckedChangeListener { _, isChecked: Boolean ->
                        changeListener?.onValueChanged("personalPinSelector", isChecked)
                    }
                }
                "houseHoldPINToPurchaseSelector" -> {
                    switchWidget?.isChecked = profile?.householdPinToPurchase == true
                    switchWidget?.setOnCheckedChangeListener { _, isChecked: Boolean ->
                        changeListener?.onValueChanged("householdPinSelector", isChecked)
                    }
                }
                "parentalPassToPurchasesPreference" -> {
                    // The switch must exist, because !! throws otherwise, and the fragment must be
                    // a SettingsFragment. The enabler is created with the progress bar and is not
                    // stored here.
                    ParentalControlEnabler(fragment as SettingsFragment, switchWidget!!, ParentalControlEnabler.EnablerType.ENABLE_PURCHASE_PASSWORD).progressBar = progressBarWidget
                }
                "parentalStatusPreference" -> {
                    ParentalControlEnabler(fragment as SettingsFragment, switchWidget!!, ParentalControlEnabler.EnablerType.ENABLE_PARENTAL).progressBar = progressBarWidget
                }
                "biometricStatusPreference" -> {
                    ParentalControlEnabler(fragment as SettingsFragment, switchWidget!!, ParentalControlEnabler.EnablerType.ENABLE_BIOMETRICS).progressBar = progressBarWidget
                }
                "pinToAddProfilesPreference" -> {
                    (fragment as SettingsFragment).presenter
                    switchWidget?.setOnCheckedChangeListener { _, b ->
                        (fragment as SettingsFragment).presenter.savePinToAddProfiles(b)
                    }
                }
                "debugPlayerInfoPreference" -> {
                    // The listener is attached before the state is set, so a differing stored
                    // value fires it and writes that same value back.
                    switchWidget?.setOnCheckedChangeListener { _, b ->
                        ApplicationActivity.debugOptions.playerInfoEnabled = b
                    }
                    switchWidget?.isChecked = ApplicationActivity.debugOptions.playerInfoEnabled
                }
                "useDevMetrixAccount" -> {
                    switchWidget?.setOnCheckedChangeListener { _, b ->
                        AppConfig.preferencesManager.saveBoolean("tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT", "useDevMetrixAccount", b)
                    }
                    // With no stored value, the switch defaults to on unless the current
                    // platform's environment is "commercial".
                    switchWidget?.setChecked(AppConfig.preferencesManager.getBoolean("tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT",
                        "useDevMetrixAccount", AppConfig.getCurrentPlatform().environment != "commercial"))
                }
                "ignoreSSLErrorsPreference" -> SSLCertificateDisabler(switchWidget!!)
                "useMobileDataPreference" -> {
                    // This is the same store and context that IrisPreference reads the download
                    // quality from.
                    val memoryCachedPreferencesManager = Assemblers.memoryCachedPreferencesManager
                    switchWidget?.setOnCheckedChangeListener { _, b ->
                        memoryCachedPreferencesManager.saveBoolean("dnpSharedPreferences", "useMobileDataPreference", b)
                    }
                    // Defaults to off when no value has been saved.
                    switchWidget?.setChecked(memoryCachedPreferencesManager.getBoolean("dnpSharedPreferences", "useMobileDataPreference",false))
                }
                else -> {}
            }
        }
    }
}
