package tv.mirada.iris.android.televisa.login

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.televisa.login.model.LoginInfo

/**
 * The log-in screen: its view (LoginFragmentHandheld) and where it leads (its wireframe).
 */
interface LoginContract {

    interface View {
        fun enableBiometrics()

        fun disableBiometrics()

        fun isBiometricLoginEnabled(): Boolean

        fun isBiometricSupported(): Boolean

        /**
         * Whether the screen is still there to take a log-in's result.
         */
        fun getMiradaLifecycle(): MiradaLifecycle

        /**
         * Shows the error named [errorCode] (null: the generic one).
         */
        fun showLoginError(errorCode: String?)

        fun authenticateBiometric(success: () -> Unit, error: () -> Unit)

        fun requestBiometricAuth(success: () -> Unit, error: () -> Unit)

        fun saveLoginInfo(loginInfo: LoginInfo)

        fun getLoginInfo(): LoginInfo

        fun showPasswordDialog()

        fun showEmailLoginPrompt()

        fun showBiometricPrompt()

        fun showNoLoggedInButtons()

        fun showLoggedInButtons()

        fun hideKeyboard()
    }

    interface Wireframe {
        /**
         * Leaves the log-in screen for the home screen.
         */
        fun showHome()

        fun openWebPage(url: String)
    }
}
