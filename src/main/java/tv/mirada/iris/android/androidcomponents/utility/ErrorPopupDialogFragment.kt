/*
 * Builds an error dialog from two string resource ids kept in the fragment's arguments, so a
 * recreated fragment can build the same dialog again. Pressing OK runs onClose.
 */
package tv.mirada.iris.android.androidcomponents.utility

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * The popup of showErrorPopup: an error text with its error code under it, and an OK button.
 */
class ErrorPopupDialogFragment : AppCompatDialogFragment() {

    /**
     * A plain field, not an argument, so a recreated fragment starts with it null.
     */
    var onClose: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Both ids must be put by newInstance; a missing key reads as 0, which names no string.
        val text = getString(args.getInt(ARG_TEXT_RES))
        val code = getString(args.getInt(ARG_CODE_RES))
        return AlertDialog.Builder(requireContext())
            .setMessage("$text\n\n$code")
            .setPositiveButton(android.R.string.ok) { _, _ -> onClose?.invoke() }
            .create()
    }

    companion object {
        const val TAG = "error-popup"
        private const val ARG_TEXT_RES = "text-res"
        private const val ARG_CODE_RES = "code-res"

        @JvmStatic
        fun newInstance(textRes: Int, codeRes: Int): ErrorPopupDialogFragment =
            ErrorPopupDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TEXT_RES, textRes)
                    putInt(ARG_CODE_RES, codeRes)
                }
            }
    }
}
