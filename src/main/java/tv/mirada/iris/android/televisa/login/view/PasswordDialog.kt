/*
 * Builds an alert dialog around one password field: OK passes the typed text, empty included, to
 * the callback, while cancel passes nothing.
 */
package tv.mirada.iris.android.televisa.login.view

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Asks for the password of the user kept for biometric log-in and hands it to [callback].
 */
class PasswordDialog : AppCompatDialogFragment() {

    interface Callback {
        fun submitPassword(password: String)
    }

    /**
     * Set by whoever shows the dialog; while null, OK only closes it.
     */
    var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val password = EditText(requireContext()).apply {
            // With an id, the field's typed text can be saved and restored along with the dialog's
            // views.
            id = R.id.password_dialog_password
            // The password variation hides the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setHint(R.string.login_password_hint)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.login_password_dialog_title)
            .setView(password)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                callback?.submitPassword(password.text.toString())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
