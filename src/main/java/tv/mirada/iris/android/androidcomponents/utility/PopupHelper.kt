/*
 * Shows a message in a dialog fragment. showMessagePopup puts the message, error code and title
 * into the fragment's arguments, and sets the close callback straight on the instance.
 * onCreateDialog later reads those arguments back to build an alert dialog with one OK button. The
 * callback is held only in a field, so a popup that Android re-creates from its arguments has
 * none, and OK then just closes it.
 */
package tv.mirada.iris.android.androidcomponents.utility

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows [message] in a popup with an OK button, [errorCode] (when there is one) under it and
 * [title] above it; [onClose] runs when OK is pressed. [tag] names the popup in [fragmentManager].
 */
fun showMessagePopup(
    fragmentManager: FragmentManager,
    message: String,
    errorCode: String?,
    title: String?,
    onClose: (() -> Unit)?,
    tag: String
) {
    // The texts go into arguments so the dialog can be rebuilt from them; onClose cannot go there,
    // so it is set on this instance only.
    MessagePopupDialog.newInstance(message, errorCode, title).apply {
        this.onClose = onClose
    }.show(fragmentManager, tag)
}

/**
 * The popup of showMessagePopup.
 */
class MessagePopupDialog : AppCompatDialogFragment() {

    /**
     * Runs from the OK button only; null means OK just closes the popup.
     */
    var onClose: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A missing message becomes empty text rather than null.
        val message = args.getString(ARG_MESSAGE).orEmpty()
        val errorCode = args.getString(ARG_ERROR_CODE)
        // A null or empty error code shows the message alone; with "Failed" and "E42" the text is
        // "Failed\n\nE42", with a blank line between them.
        val text = if (errorCode.isNullOrEmpty()) message else "$message\n\n$errorCode"
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(text)
            .setPositiveButton(android.R.string.ok) { _, _ -> onClose?.invoke() }
            .create()
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val ARG_ERROR_CODE = "error-code"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(message: String, errorCode: String?, title: String?): MessagePopupDialog =
            MessagePopupDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_MESSAGE, message)
                    putString(ARG_ERROR_CODE, errorCode)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
