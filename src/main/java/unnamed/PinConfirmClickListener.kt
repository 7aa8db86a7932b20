package unnamed

import android.content.DialogInterface
import android.widget.EditText

import tv.mirada.iris.android.androidcomponents.pin.PasswordConfirmationDialogFragment

/**
 * The confirm button of the password popup ([fragment]), chosen by [index]:
 * 1, the PIN listener gets the text typed in [passwordEdit] (empty when the field is hidden).
 * The popup is dismissed.
 */
class PinConfirmClickListener(
    private val fragment: PasswordConfirmationDialogFragment,
    private val passwordEdit: EditText?,
    private val index: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (index) {
            1 -> fragment.pinListener?.onPinEntered(passwordEdit?.text?.toString().orEmpty())
            else -> throw IllegalArgumentException("Unknown button $index")
        }
        fragment.dismissAllowingStateLoss()
    }
}
