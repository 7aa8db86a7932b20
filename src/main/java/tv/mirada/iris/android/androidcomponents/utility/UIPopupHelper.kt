package tv.mirada.iris.android.androidcomponents.utility

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Shows a popup titled [titleRes] with [message] and, under it, [errorCode] (each left out when
 * null). The [positiveRes] button runs [onPositive]; a [negativeRes] button, when given, runs
 * [onNegative]. Either button closes the popup.
 */
fun Context.showPopup(
    titleRes: Int,
    errorCode: String?,
    message: String?,
    positiveRes: Int,
    onPositive: () -> Unit,
    negativeRes: Int?,
    onNegative: (() -> Unit)?
) {
    val text = listOfNotNull(message, errorCode).joinToString("\n\n")
    val builder = AlertDialog.Builder(this)
        .setTitle(titleRes)
        .setMessage(text)
        .setPositiveButton(positiveRes) { _, _ -> onPositive() }
    if (negativeRes != null) {
        builder.setNegativeButton(negativeRes) { _, _ -> onNegative?.invoke() }
    }
    builder.show()
}

/**
 * The same popup, shown over [activity].
 */
fun showPopup(
    activity: FragmentActivity,
    titleRes: Int,
    errorCode: String?,
    message: String?,
    positiveRes: Int,
    onPositive: () -> Unit,
    negativeRes: Int?,
    onNegative: (() -> Unit)?
) = activity.showPopup(titleRes, errorCode, message, positiveRes, onPositive, negativeRes, onNegative)

/**
 * Shows a popup with an OK button in this fragment manager: the message is [messageRes] or else
 * [message], under [title] when there is one. OK runs [listener] and, when [requestKey] is given,
 * sets an empty fragment result under that key. Nothing is shown without a fragment manager.
 */
fun FragmentManager?.showPopup(
    messageRes: Int? = null,
    message: String? = null,
    title: String? = null,
    listener: (() -> Unit)? = null,
    requestKey: String? = null
) {
    val fragmentManager = this ?: return
    PopupDialogFragment.newInstance(messageRes, message, title, requestKey).apply {
        onClose = listener
    }.show(fragmentManager, requestKey ?: PopupDialogFragment.TAG)
}

/**
 * The popup of FragmentManager.showPopup.
 */
class PopupDialogFragment : AppCompatDialogFragment() {

    var onClose: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val messageRes = args.getInt(ARG_MESSAGE_RES, 0)
        val message = if (messageRes != 0) getString(messageRes) else args.getString(ARG_MESSAGE).orEmpty()
        val requestKey = args.getString(ARG_REQUEST_KEY)
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onClose?.invoke()
                requestKey?.let { parentFragmentManager.setFragmentResult(it, Bundle()) }
            }
            .create()
    }

    companion object {
        const val TAG = "popup"
        private const val ARG_MESSAGE_RES = "message-res"
        private const val ARG_MESSAGE = "message"
        private const val ARG_TITLE = "title"
        private const val ARG_REQUEST_KEY = "request-key"

        @JvmStatic
        fun newInstance(messageRes: Int?, message: String?, title: String?, requestKey: String?): PopupDialogFragment =
            PopupDialogFragment().apply {
                arguments = Bundle().apply {
                    messageRes?.let { putInt(ARG_MESSAGE_RES, it) }
                    putString(ARG_MESSAGE, message)
                    putString(ARG_TITLE, title)
                    putString(ARG_REQUEST_KEY, requestKey)
                }
            }
    }
}
