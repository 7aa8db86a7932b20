package tv.mirada.iris.android.androidcomponents.utility

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import tv.mirada.iris.android.inspire.izzigo.R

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
    showAlertPopup(titleRes, errorCode, message, positiveRes, onPositive, negativeRes, onNegative)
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

/**
 * Shows an error popup in [fragmentManager]: the [titleRes] text with the [codeRes] error code
 * under it; OK runs [listener]. Nothing is shown without a fragment manager or once its state is
 * saved.
 */
fun showErrorPopup(fragmentManager: FragmentManager?, titleRes: Int, codeRes: Int, listener: (() -> Unit)?) {
    val manager = fragmentManager ?: return
    if (manager.isStateSaved) return
    ErrorPopupDialogFragment.newInstance(titleRes, codeRes).apply {
        onClose = listener
    }.show(manager, ErrorPopupDialogFragment.TAG)
}

/**
 * The app's popup look: the popup background behind [dialog]'s content. Nothing happens without
 * a dialog.
 */
fun applyPopupStyle(dialog: Dialog?) {
    dialog?.window?.setBackgroundDrawableResource(R.color.popup_window_background)
}

/**
 * The app's look for a dialog built with AlertDialog.Builder: the popup background, with the
 * screen behind it dimmed.
 */
fun applyInspireStyling(dialog: Dialog) {
    applyPopupStyle(dialog)
    dialog.window?.setDimAmount(DIALOG_DIM_AMOUNT)
}

private const val DIALOG_DIM_AMOUNT = 0.7f

/**
 * Shows a popup titled [titleRes] with [message] and, under it, [errorCode] (each left out when
 * null). The [positiveRes] button runs [onPositive]; a [negativeRes] button, when given, runs
 * [onNegative]. The popup is returned already shown.
 */
fun Context.showAlertPopup(
    titleRes: Int,
    errorCode: String?,
    message: String?,
    positiveRes: Int,
    onPositive: () -> Unit,
    negativeRes: Int?,
    onNegative: (() -> Unit)?
): AlertDialog {
    val text = listOfNotNull(message, errorCode).joinToString("\n\n")
    val builder = AlertDialog.Builder(this)
        .setTitle(titleRes)
        .setMessage(text)
        .setPositiveButton(positiveRes) { _, _ -> onPositive() }
    if (negativeRes != null) {
        builder.setNegativeButton(negativeRes) { _, _ -> onNegative?.invoke() }
    }
    return builder.show()
}

/**
 * Shows [message] under [title] (none when null) with a [positiveRes] button that runs
 * [onPositive]. A message that is an error code (such as a profile's "UNIQUE_NAME") shows the
 * text of the app string named after it in lower case.
 */
fun Context.showMessagePopup(
    title: String?,
    message: String,
    positiveRes: Int,
    onPositive: () -> Unit
): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(resources.getIdentifier(message.lowercase(Locale.ROOT), "string", packageName)
            .takeIf { it != 0 && message == message.uppercase(Locale.ROOT) }?.let { getString(it) } ?: message)
        .setPositiveButton(positiveRes) { _, _ -> onPositive() }
        .show()

/**
 * Gives a selection dialog the app's behaviour: a tap outside it closes it.
 */
fun styleDialog(dialog: AlertDialog) {
    dialog.setCanceledOnTouchOutside(true)
}

/**
 * Shows the delivery's [tracks] (language codes) in [view]: [text] names the first one ([voStr]
 * for an original-version track) and a tap lists them all in a dialog titled [titleRes], where the
 * chosen one is shown. Without tracks the whole [view] is hidden. [isSubtitle] adds a "none" entry.
 */
fun setupLanguageSelector(
    view: View,
    text: TextView,
    icon: ImageView,
    titleRes: Int,
    tracks: List<String>?,
    isSubtitle: Boolean,
    voStr: String
) {
    if (tracks.isNullOrEmpty()) {
        view.visibility = View.GONE
        return
    }
    view.visibility = View.VISIBLE
    icon.visibility = View.VISIBLE
    val names = tracks.map { code ->
        if (code.equals("vo", true) || code.equals("original", true)) voStr
        else Locale(code).displayLanguage.ifEmpty { code }
    }.toMutableList()
    if (isSubtitle) {
        names.add(0, view.context.getString(android.R.string.no))
    }
    text.text = names[if (isSubtitle && names.size > 1) 1 else 0]
    view.setOnClickListener {
        AlertDialog.Builder(view.context)
            .setTitle(titleRes)
            .setItems(names.toTypedArray()) { dialog, which ->
                text.text = names[which]
                dialog.dismiss()
            }
            .show()
    }
}

/**
 * Keeps the status and navigation bars hidden while [dialog] is up, as over full-screen playback;
 * they come back for a while on a swipe from the edge.
 */
fun hideUIForAlertDialogs(dialog: Dialog?) {
    val window = dialog?.window ?: return
    androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)?.run {
        systemBarsBehavior = androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
    }
}

/**
 * Closes [dialog] when it is showing; nothing happens without one.
 */
fun dismissDialog(dialog: Dialog?) {
    if (dialog != null && dialog.isShowing) {
        dialog.dismiss()
    }
}

/**
 * Shows and returns a popup with a spinning progress bar over [fragment]'s screen while a task runs;
 * dismissDialog closes it.
 */
fun showProgressDialog(fragment: Fragment): AlertDialog = AlertDialog.Builder(fragment.requireContext())
    .setView(android.widget.ProgressBar(fragment.requireContext()))
    .setCancelable(false)
    .show()

/**
 * Tells what came of a task in [fragmentManager]: the [titleRes] text, with the [codeRes] error
 * code under it when there is one; OK calls [listener].
 */
fun showResultDialog(fragmentManager: FragmentManager?, titleRes: Int, codeRes: Int?, listener: ResultDialogListener?) {
    if (codeRes != null) {
        showErrorPopup(fragmentManager, titleRes, codeRes) { listener?.onClose(true) }
    } else {
        fragmentManager.showPopup(titleRes, listener = { listener?.onClose(true) })
    }
}

fun interface ResultDialogListener {
    fun onClose(okPressed: Boolean)
}

/**
 * Shows and returns a popup titled [titleRes] with [message] and, under it, [errorCode] (each left
 * out when null): the [confirmRes] button calls [onConfirm], the [cancelRes] button [onCancel].
 */
fun showConfirmationDialog(
    context: Context,
    titleRes: Int,
    errorCode: String?,
    message: String?,
    confirmRes: Int,
    onConfirm: DialogInterface.OnClickListener?,
    cancelRes: Int,
    onCancel: DialogInterface.OnClickListener?
): AlertDialog = AlertDialog.Builder(context)
    .setTitle(titleRes)
    .setMessage(listOfNotNull(message, errorCode).joinToString("\n\n"))
    .setPositiveButton(confirmRes, onConfirm)
    .setNegativeButton(cancelRes, onCancel)
    .show()

/**
 * Shows [popup] on behalf of [fragment], while the fragment is added to an activity; nothing
 * happens without a popup.
 */
fun showPopup(popup: Dialog?, fragment: Fragment) {
    if (popup != null && fragment.isAdded && fragment.activity?.isFinishing == false) {
        popup.show()
    }
}

/**
 * The generic error popup over [fragment]'s screen (the [R.string.ext_info_generic_error] text).
 */
fun showErrorPopup(fragment: Fragment) =
    showErrorPopup(fragment.parentFragmentManager, R.string.ext_info_generic_error, R.string.iris_error_tv_stb_not_available_code, null)

/**
 * Warns over [fragment]'s screen that the asset has expired: the [messageRes] text with the
 * [codeRes] code ([titleRes] is the popup's title, the app's own when null).
 */
fun showAssetExpiredWarning(fragment: Fragment, titleRes: Int?, messageRes: Int, codeRes: Int) {
    if (!fragment.isAdded) return
    if (titleRes != null) {
        val manager = fragment.parentFragmentManager
        if (manager.isStateSaved) return
        manager.showPopup(
            message = listOf(fragment.getString(messageRes), fragment.getString(codeRes)).joinToString("\n\n"),
            title = fragment.getString(titleRes)
        )
        return
    }
    showErrorPopup(fragment.parentFragmentManager, messageRes, codeRes, null)
}

/**
 * Shows the dialog over the whole screen, with the system bars hidden (see [hideUIForAlertDialogs]).
 */
fun Dialog.showFullScreen() {
    window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
    hideUIForAlertDialogs(this)
}
