package tv.mirada.iris.android.androidcomponents.utility

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Gives a dialog built around its own view the app's popup look (background and dimmed screen).
 */
fun AlertDialog.setup() {
    applyInspireStyling(this)
}

/**
 * Shows a confirmation popup titled [title] with [message]: a [positiveText] button (none when
 * null) that calls [positiveListener] and a [negativeText] button (none when null) that calls
 * [negativeListener]. The popup is returned already shown.
 */
fun showConfirmPopup(
    context: Context,
    title: CharSequence?,
    message: CharSequence?,
    positiveText: Int?,
    positiveListener: DialogInterface.OnClickListener?,
    negativeText: Int?,
    negativeListener: DialogInterface.OnClickListener?
): AlertDialog {
    val builder = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
    if (positiveText != null) {
        builder.setPositiveButton(positiveText, positiveListener)
    }
    if (negativeText != null) {
        builder.setNegativeButton(negativeText, negativeListener)
    }
    val dialog = builder.create()
    dialog.setup()
    dialog.show()
    return dialog
}

/**
 * Shows a warning popup titled [title] (none when null) with [message] and, under it, [errorCode]
 * (each left out when null). Its one [buttonText] button calls [listener].
 */
fun showWarningPopup(
    context: Context,
    title: Int?,
    errorCode: String? = null,
    message: String? = null,
    buttonText: Int = R.string.GENERIC_ACCEPT,
    listener: DialogInterface.OnClickListener? = null
): AlertDialog {
    val builder = AlertDialog.Builder(context)
        .setMessage(listOfNotNull(message, errorCode).joinToString("\n\n"))
        .setPositiveButton(buttonText, listener)
    if (title != null) {
        builder.setTitle(title)
    }
    val dialog = builder.create()
    dialog.setup()
    dialog.show()
    return dialog
}
