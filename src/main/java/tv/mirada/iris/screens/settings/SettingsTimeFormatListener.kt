package tv.mirada.iris.screens.settings

import android.text.format.DateFormat
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import tv.mirada.iris.uiframework.core.AppConfig

/**
 * Binds the time format switch (on: 24-hour clock) to the stored setting. Until the user sets it,
 * the switch follows the device's own clock format.
 */
class SettingsTimeFormatListener(switchWidget: SwitchCompat?) : CompoundButton.OnCheckedChangeListener {

    init {
        switchWidget?.let {
            it.isChecked = AppConfig.preferencesManager.getBoolean(
                PREFERENCES_CONTEXT, TIME_FORMAT_KEY, DateFormat.is24HourFormat(it.context)
            )
            it.setOnCheckedChangeListener(this)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.preferencesManager.saveBoolean(PREFERENCES_CONTEXT, TIME_FORMAT_KEY, isChecked)
    }

    private companion object {
        const val PREFERENCES_CONTEXT = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"
        const val TIME_FORMAT_KEY = "timeFormatModePreference"
    }
}
