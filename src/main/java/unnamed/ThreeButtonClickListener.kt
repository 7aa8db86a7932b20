package unnamed

import android.view.View

import tv.mirada.iris.screens.profiles.view.dialogs.ThreeButtonDialog

/**
 * A button of a ThreeButtonDialog ([target]), chosen by [index]; each closes the dialog:
 * 0, OK: the typed PIN goes to the callback;
 * 1, cancel: the callback hears of the cancel;
 * 2, reset: the callback is asked for a PIN reset.
 */
class ThreeButtonClickListener(
    private val target: Any?,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val dialog = target as ThreeButtonDialog
        when (index) {
            0 -> dialog.callback?.onPinConfirmed(dialog.binding.editTextPin.text.toString())
            1 -> dialog.callback?.cancel()
            2 -> dialog.callback?.onPinReset()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
        dialog.dismiss()
    }
}
