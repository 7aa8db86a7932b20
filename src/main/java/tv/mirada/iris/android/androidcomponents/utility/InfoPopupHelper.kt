package tv.mirada.iris.android.androidcomponents.utility

import android.content.Context

/**
 * Shows [message] under [title] (none when null) with a [positiveRes] button that runs
 * [onPositive].
 */
fun showInfoPopup(context: Context, title: String?, message: String, positiveRes: Int, onPositive: () -> Unit) {
    context.showMessagePopup(title, message, positiveRes, onPositive)
}
