/*
 * Reads the stored ignore-SSL-errors flag into the switch once at construction and writes every
 * later toggle back under the same preferences context and key.
 */
package tv.mirada.iris.screens.settings.enablers

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import tv.mirada.iris.uiframework.core.AppConfig

/**
 * Binds the debug switch "ignore SSL errors" to its stored setting (off until switched on).
 */
class SSLCertificateDisabler(switchWidget: SwitchCompat) : CompoundButton.OnCheckedChangeListener {

    init {
        switchWidget.isChecked = AppConfig.preferencesManager.getBoolean(PREFERENCES_CONTEXT, IGNORE_SSL_ERRORS_KEY, false)
        // The listener is attached after the initial value is set, so loading the stored value
        // does not trigger a save.
        switchWidget.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.preferencesManager.saveBoolean(PREFERENCES_CONTEXT, IGNORE_SSL_ERRORS_KEY, isChecked)
    }

    private companion object {
        const val PREFERENCES_CONTEXT = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"
        const val IGNORE_SSL_ERRORS_KEY = "ignoreSSLErrorsPreference"
    }
}
