/*
 * Shows an alert dialog whose message and positive-button label come from the fragment arguments,
 * plus a fixed cancel button.
 */
package tv.mirada.iris.screens.profiles.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import tv.mirada.iris.android.inspire.izzigo.R

class ProfileDialogFragment : AppCompatDialogFragment() {

    interface NoticeDialogListener

    companion object {
        const val DEFAULT_ERROR_CODE = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialog = activity?.let {
            val message = arguments?.getString("title", "")
            arguments?.getInt("errorcode")
            // A string resource id; null only when there are no arguments, since a missing key
            // gives 0 from Bundle.getInt.
            val positiveButton = arguments?.getInt("positiveButton")
            val builder = AlertDialog.Builder(it).apply {
                setMessage(message)
                positiveButton?.let {
                    // The positive button dismisses the fragment, while the negative one cancels
                    // the dialog, which also reaches the fragment's cancel callback.
                    setPositiveButton(it) { _, _ -> this@ProfileDialogFragment.dismiss() }
                }
                setNegativeButton(R.string.GENERIC_CANCEL) { _, _ -> this@ProfileDialogFragment.dialog?.cancel() }
            }
            return@let builder.create()
        }
        // Throws when the fragment is not attached to an activity.
        return alertDialog ?: throw IllegalStateException("Activity cannot be null")
    }
}
