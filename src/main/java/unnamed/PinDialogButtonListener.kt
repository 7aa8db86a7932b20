package unnamed

import android.content.DialogInterface

import tv.mirada.iris.android.androidcomponents.pin.PasswordConfirmationDialogFragment
import tv.mirada.iris.android.androidcomponents.utility.PinPopupThreeOptionsListener

/**
 * A button of the password popup ([fragment]), chosen by [index]:
 * 0, cancel: the PIN listener hears that the entry was cancelled;
 * 1, the neutral button: a three-option listener hears that the alternative was picked.
 * The popup is dismissed either way.
 */
class PinDialogButtonListener(
    private val fragment: PasswordConfirmationDialogFragment,
    private val index: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val listener = fragment.pinListener
        when (index) {
            0 -> listener?.onPinCancelled()
            1 -> (listener as? PinPopupThreeOptionsListener)?.onAlternativeSelected()
            else -> throw IllegalArgumentException("Unknown button $index")
        }
        fragment.dismissAllowingStateLoss()
    }
}
