// Device stand-in: no biometric sensor here, so nobody is recognised and no log-in is kept for it.
package tv.mirada.iris.domain.biometrics

import android.app.Activity
import android.content.Context

import tv.mirada.iris.android.televisa.login.model.LoginInfo
import tv.mirada.iris.android.utilities.PreferencesManager
import tv.mirada.iris.uiframework.core.AppConfig

class InspireBiometricManager(private val activity: Activity, private val context: Context) {

    /** Where the screens keep the biometric log-in switch ("biometric_enabled"). */
    val preferences: PreferencesManager = AppConfig.preferencesManager

    /** Whether the user switched biometric log-in on and the device can recognise them. */
    fun isBiometricLoginEnabled(): Boolean = biometricsEnabled && canAuthenticate()

    /** Biometric log-in can be offered: the device can recognise the user. */
    fun isBiometricAvailable(): Boolean = canAuthenticate()

    /** No sensor: nothing can be recognised. */
    fun canAuthenticate(): Boolean = false

    /** No sensor: recognition fails at once. */
    fun authenticate(success: () -> Unit, error: () -> Unit) {
        error()
    }

    /** No sensor to guard it: nothing is kept. */
    fun saveLoginInfo(loginInfo: LoginInfo) = Unit

    fun getLoginInfo(): LoginInfo? = null

    companion object {
        @JvmStatic
        var biometricsEnabled = false
    }
}
