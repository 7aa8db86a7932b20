package unnamed

import android.content.DialogInterface
import android.widget.EditText
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.screens.settings.enablers.ParentalControlEnabler
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/**
 * OK of the "wrong password, try again" popup: the password typed in [editText] is checked against
 * the account's; when right the [enabler]'s change is applied, else the popup shows again.
 */
class PasswordPopupConfirmListener(
    private val editText: EditText,
    private val settingsFragment: SettingsFragment,
    private val fragment: Fragment,
    private val enabler: ParentalControlEnabler
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (isAccountPassword(editText.text.toString())) {
            enabler.applyChange()
        } else {
            settingsFragment.showPasswordPopup(fragment, enabler)
        }
    }
}

/** Whether [password] is the logged-in account's password (as kept at log-in). */
internal fun isAccountPassword(password: String): Boolean {
    val stored = AndroidIrisInterface.secureStorage.retrieve("pass")
    return stored != null && stored == password
}
