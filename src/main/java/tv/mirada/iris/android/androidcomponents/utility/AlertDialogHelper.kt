package tv.mirada.iris.android.androidcomponents.utility

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

import tv.mirada.iris.assembler.Assemblers

/**
 * A dialog builder titled [title] (none when null) with [message] and, under it, [errorCode] (left
 * out when null): a [positiveRes] button calling [onPositive], and a [negativeRes] and a
 * [neutralRes] button (each only when given) calling theirs.
 */
fun Context.createAlertDialog(
    title: String?,
    errorCode: String?,
    message: String?,
    positiveRes: Int,
    onPositive: DialogInterface.OnClickListener?,
    negativeRes: Int?,
    onNegative: DialogInterface.OnClickListener?,
    neutralRes: Int?,
    onNeutral: DialogInterface.OnClickListener?
): AlertDialog.Builder {
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(listOfNotNull(message, errorCode).joinToString("\n\n"))
        .setPositiveButton(positiveRes, onPositive)
    negativeRes?.let { builder.setNegativeButton(it, onNegative) }
    neutralRes?.let { builder.setNeutralButton(it, onNeutral) }
    return builder
}

/**
 * Shows, in the app's popup look, the dialog of createAlertDialog titled [titleRes] (no neutral
 * button); it is returned shown.
 */
fun Context.showAlertDialog(
    titleRes: Int,
    errorCode: String?,
    message: String?,
    positiveRes: Int,
    onPositive: DialogInterface.OnClickListener?,
    negativeRes: Int?,
    onNegative: DialogInterface.OnClickListener?
): AlertDialog = createAlertDialog(getString(titleRes), errorCode, message, positiveRes, onPositive, negativeRes,
    onNegative, null, null).create().also {
    it.applyDialogDefaults()
    it.show()
}

/**
 * The app's popup look (background and dimmed screen) for a dialog built here.
 */
fun AlertDialog.applyDialogDefaults() {
    applyInspireStyling(this)
}

/**
 * Asks for the household PIN under [message] in [fragmentManager]: the [okTextId] button hands it
 * to [listener], cancel reports onPinCancelled. [cancelable]: back closes the popup;
 * [dismissOnCancelled]: cancel closes it, else it stays for another try. Nothing is shown once the
 * manager's state is saved.
 */
fun showConfirmationPopup(
    context: Context?,
    fragmentManager: FragmentManager,
    message: String,
    cancelable: Boolean,
    listener: PinPopupListener,
    okTextId: Int,
    dismissOnCancelled: Boolean
) {
    if (context == null || fragmentManager.isStateSaved) return
    PinPopupDialog.newInstance(message, okTextId, dismissOnCancelled).apply {
        this.listener = listener
        isCancelable = cancelable
    }.show(fragmentManager, PinPopupDialog.TAG)
}

/**
 * Shows [message] with the text of the [errorCode] resource under it (none when null) in this
 * fragment manager, with an OK button.
 */
fun FragmentManager.showErrorPopup(message: String, errorCode: Int?) {
    if (isStateSaved) return
    val code = errorCode?.let { Assemblers.applicationContext.getString(it) }
    showMessagePopup(this, message, code, null, null, "upgrade-error")
}
