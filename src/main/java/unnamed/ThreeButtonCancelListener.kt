package unnamed

import android.content.DialogInterface

import tv.mirada.iris.screens.profiles.view.dialogs.ThreeButtonDialog

/**
 * A cancelled dialog ([target]), chosen by [index]:
 * 1, a ThreeButtonDialog (back or a touch outside): the callback hears of the cancel.
 */
class ThreeButtonCancelListener(
    private val target: Any?,
    private val index: Int
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        when (index) {
            1 -> (target as ThreeButtonDialog).callback?.cancel()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
