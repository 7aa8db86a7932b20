package unnamed

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.presenters.profiles.ProfileInputValidator
import tv.mirada.iris.screens.profiles.view.dialogs.ChooseAvatarDialog
import tv.mirada.iris.screens.profiles.view.dialogs.CreateProfileDialog
import tv.mirada.iris.screens.profiles.view.dialogs.ThreeButtonDialog

/**
 * Runs when a dialog ([target]) is first shown, chosen by [index]:
 * 0, the password popup's dialog (an android.app.AlertDialog): its buttons take the focus colour;
 * 3, a ChooseAvatarDialog: its OK and cancel buttons take the focus colour;
 * 4, a CreateProfileDialog: the create button is enabled only for a valid name (the buttons exist
 * only once the dialog is shown);
 * 5, a ThreeButtonDialog: the PIN field takes the focus;
 * 6, an ErrorDialogFragment's dialog: its OK button takes the focus and the focus colour.
 */
class PinDialogShowListener(
    private val target: Any?,
    private val index: Int
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        when (index) {
            0 -> {
                val alertDialog = target as android.app.AlertDialog
                val color = ContextCompat.getColor(alertDialog.context, R.color.focus_alt)
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(color)
            }
            3 -> {
                val alertDialog = (target as ChooseAvatarDialog).dialog as? AlertDialog ?: return
                val color = ContextCompat.getColor(alertDialog.context, R.color.focus_alt)
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
            }
            4 -> {
                val createDialog = target as CreateProfileDialog
                val name = createDialog.binding?.profileName?.text?.toString().orEmpty()
                createDialog.setCreateButtonEnabled(ProfileInputValidator.validate(name) == null)
            }
            5 -> (target as ThreeButtonDialog).binding.editTextPin.requestFocus()
            6 -> {
                val alertDialog = target as AlertDialog
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
                    setTextColor(ContextCompat.getColor(alertDialog.context, R.color.focus_alt))
                    requestFocus()
                }
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
