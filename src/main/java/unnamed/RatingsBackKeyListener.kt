package unnamed

import android.content.DialogInterface
import android.view.KeyEvent

import tv.mirada.iris.screens.profiles.view.dialogs.RatingsDialog

/**
 * A key on a dialog ([target]), chosen by [index]:
 * 0, a RatingsDialog: back (on release) tells the callback of the cancel and closes the dialog.
 * Other keys are left to the dialog.
 */
class RatingsBackKeyListener(
    private val target: Any?,
    private val index: Int
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        when (index) {
            0 -> {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false
                if (event?.action == KeyEvent.ACTION_UP) {
                    val ratingsDialog = target as RatingsDialog
                    ratingsDialog.callback?.onCancelled()
                    ratingsDialog.dismiss()
                }
                return true
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
