package tv.mirada.iris.android.televisa.login.presenter

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.service.ServiceException
import tv.mirada.iris.android.televisa.login.LoginContract
import tv.mirada.iris.android.televisa.login.model.LoginInfo
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.loadFeatures
import tv.mirada.iris.domain.user.GetUserUseCase
import tv.mirada.iris.domain.user.LoginUseCase

/**
 * Logs the user in through the user service, off the main thread: a log-in that succeeds leads
 * on to the home screen, one that fails shows its error on the screen.
 */
class LoginPresenter(
    val view: LoginContract.View,
    private val executor: MiradaExecutor,
    val getUserUseCase: GetUserUseCase,
    private val loginUseCase: LoginUseCase,
    val userFeaturesUseCase: UserFeaturesUseCase,
    val wireframe: LoginContract.Wireframe
) {

    fun login(user: String?, password: String?) {
        val lifecycle = view.getMiradaLifecycle()
        executor.executeSafely({ loginUseCase.login(user, password.orEmpty()) }, { error ->
            if (lifecycle.isAdded()) {
                view.showLoginError(errorCodeOf(error))
            }
        }, {
            if (lifecycle.isAdded()) {
                if (view.isBiometricLoginEnabled()) {
                    view.saveLoginInfo(LoginInfo(user, password))
                }
                userFeaturesUseCase.loadFeatures()
                wireframe.showHome()
            }
        })
    }

    /**
     * Logs in with the user name and password kept for biometric log-in, once the user is
     * recognised; the password is asked for when none is kept.
     */
    fun loginWithBiometrics() {
        view.authenticateBiometric({
            val loginInfo = view.getLoginInfo()
            if (loginInfo.password.isNullOrEmpty()) {
                view.showPasswordDialog()
            } else {
                login(loginInfo.user, loginInfo.password)
            }
        }, {
            view.showLoggedInButtons()
        })
    }

    fun onPasswordEntered(password: String) {
        login(view.getLoginInfo().user, password)
    }

    companion object {
        /**
         * The name of a log-in error is IRIS_ERROR_LOGGING_ and the code of the user service's
         * failure (null when it has none: the screen then shows the generic error).
         */
        fun errorCodeOf(error: Throwable): String? =
            (error as? ServiceException)?.let { "IRIS_ERROR_LOGGING_${it.errorCode}" }
    }
}
