package unnamed

import android.content.DialogInterface
import android.widget.EditText
import androidx.fragment.app.Fragment
import tv.mirada.iris.screens.settings.enablers.ParentalControlEnabler
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/**
 * OK of the password popup ([popupId]) that guards a protected setting: with the account's
 * password in [editText] the [enabler]'s change is applied, else the "wrong password" popup shows.
 */
class PasswordDialogConfirmListener(
    private val editText: EditText,
    private val settingsFragment: SettingsFragment,
    private val fragment: Fragment,
    private val enabler: ParentalControlEnabler,
    val confirmMaturity: Boolean,
    val popupId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (isAccountPassword(editText.text.toString())) {
            enabler.applyChange()
        } else {
            settingsFragment.showPasswordPopup(fragment, enabler)
        }
    }
}
