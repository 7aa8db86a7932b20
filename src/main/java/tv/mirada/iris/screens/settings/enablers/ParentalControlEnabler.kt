package tv.mirada.iris.screens.settings.enablers

import android.view.View
import android.widget.CompoundButton
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.domain.biometrics.InspireBiometricManager
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/**
 * Binds a settings switch to a protected setting of the subscriber ([type]): the switch shows the
 * stored value, and a change asks for the account password first (the settings fragment's password
 * popup, which calls [applyChange] once the password is confirmed or [cancelChange] when it is
 * dismissed). While the change is sent, [progressBar] shows and the switch is disabled.
 */
class ParentalControlEnabler(
    val settingsFragment: SettingsFragment,
    val switchWidget: SwitchCompat,
    val type: EnablerType
) : CompoundButton.OnCheckedChangeListener {

    enum class EnablerType {
        ENABLE_PURCHASE_PASSWORD,
        ENABLE_PARENTAL,
        ENABLE_BIOMETRICS
    }

    var progressBar: ProgressBar? = null

    init {
        showStoredValue()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val title = when (type) {
            EnablerType.ENABLE_PURCHASE_PASSWORD -> R.string.pref_password_purchase_title
            EnablerType.ENABLE_PARENTAL -> R.string.pref_password_parental_title
            EnablerType.ENABLE_BIOMETRICS -> R.string.pref_password_biometrics_title
        }
        settingsFragment.showPasswordPopupWithTitle(title, settingsFragment, this, false)
    }

    /**
     * Stores the switch's new state. A failed update puts the switch back to the stored value.
     */
    fun applyChange() {
        val enabled = switchWidget.isChecked
        if (type == EnablerType.ENABLE_BIOMETRICS) {
            InspireBiometricManager.biometricsEnabled = enabled
            showStoredValue()
            return
        }
        setLoading(true)
        settingsFragment.lifecycleScope.launch {
            update(enabled)
            setLoading(false)
            showStoredValue()
        }
    }

    /** The password was not given: the switch goes back to the stored value. */
    fun cancelChange() {
        showStoredValue()
    }

    private suspend fun update(enabled: Boolean) {
        val userService = AndroidIrisInterface.userService ?: return
        val user = userService.currentUser ?: return
        when (type) {
            EnablerType.ENABLE_PARENTAL -> {
                val success = withContext(Dispatchers.IO) {
                    // The update names the version of the user that it changes: the platform's current one.
                    userService.dataSource.fetchUser(user.sessionToken).data?.lastModified?.let { user.lastModified = it }
                    userService.dataSource.setParentalEnabled(user, enabled).isSuccessful().also {
                        if (it) userService.refreshSubscriber()
                    }
                }
                if (success) {
                    user.parentalEnabled = enabled
                }
            }
            else -> {
                val subscriber = user.subscriber ?: return
                subscriber.purchaseNeedsPIN = enabled
                // The subscriber update sends the whole subscriber; a refused one is fetched again.
                if (!userService.updateSubscriber(subscriber).isSuccess()) {
                    withContext(Dispatchers.IO) { userService.refreshSubscriber() }
                }
            }
        }
    }

    private fun storedValue(): Boolean {
        val user = AndroidIrisInterface.userService?.currentUser
        return when (type) {
            EnablerType.ENABLE_PURCHASE_PASSWORD -> user?.subscriber?.purchaseNeedsPIN == true
            EnablerType.ENABLE_PARENTAL -> user?.parentalEnabled == true
            EnablerType.ENABLE_BIOMETRICS -> InspireBiometricManager.biometricsEnabled
        }
    }

    private fun showStoredValue() {
        switchWidget.setOnCheckedChangeListener(null)
        switchWidget.isChecked = storedValue()
        switchWidget.setOnCheckedChangeListener(this)
    }

    private fun setLoading(loading: Boolean) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        switchWidget.isEnabled = !loading
    }
}
