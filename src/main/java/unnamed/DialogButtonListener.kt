package unnamed

import android.content.DialogInterface
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment

/**
 * A dialog button of [target], chosen by [index]:
 * 7, an ErrorDialogFragment's OK: its listener hears of the confirmation (the dialog then closes).
 */
class DialogButtonListener(
    private val target: Any?,
    private val index: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (index) {
            7 -> (target as ErrorDialogFragment).listener?.onConfirm()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
