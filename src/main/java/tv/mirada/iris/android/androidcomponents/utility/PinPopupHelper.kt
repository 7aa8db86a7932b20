package tv.mirada.iris.android.androidcomponents.utility

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager

import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Asks for a PIN in a popup titled [titleId], shown in [parentFragmentManager]. The [okTextId]
 * button, enabled once four digits are typed, hands the PIN to [listenerPinPopup]; cancel reports
 * onPinCancelled and closes the popup only when [dismissOnCancelled], else the popup stays open for
 * another try.
 */
fun Context.showPinPopup(
    parentFragmentManager: FragmentManager,
    titleId: Int,
    okTextId: Int,
    listenerPinPopup: PinPopupListener,
    dismissOnCancelled: Boolean = true
) {
    if (parentFragmentManager.isStateSaved) return
    PinPopupDialog.newInstance(getString(titleId), okTextId, dismissOnCancelled).apply {
        listener = listenerPinPopup
    }.show(parentFragmentManager, PinPopupDialog.TAG)
}

/**
 * Asks for the PIN in a popup titled [title], shown in [fm]: the [purchaseButtonResId] button hands
 * it to [pinPopupListener], cancel closes the popup. The popup always shows just the PIN field, so
 * [showFreegeInfo] and [showPin] change nothing in it.
 */
fun showPinPopup(
    context: Context,
    fm: FragmentManager,
    title: String,
    showFreegeInfo: Boolean,
    pinPopupListener: PinPopupListener,
    purchaseButtonResId: Int,
    showPin: Boolean
) {
    if (fm.isStateSaved) return
    PinPopupDialog.newInstance(title, purchaseButtonResId, true).apply {
        listener = pinPopupListener
    }.show(fm, PinPopupDialog.TAG)
}

/**
 * Asks for a new PIN (or its confirmation) in a popup titled [titleId]: the [okTextId] button
 * hands it to [listenerPinPopup], cancel reports onPinCancelled and closes the popup only when
 * [dismissOnCancelled].
 */
fun Context.showPinInputPopup(
    parentFragmentManager: FragmentManager,
    titleId: Int,
    okTextId: Int,
    listenerPinPopup: PinPopupListener,
    dismissOnCancelled: Boolean = true
) = showPinPopup(parentFragmentManager, titleId, okTextId, listenerPinPopup, dismissOnCancelled)

/**
 * The popup of showPinPopup and showPinInputPopup.
 */
class PinPopupDialog : AppCompatDialogFragment() {

    var listener: PinPopupListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created with its screen, the popup has lost its caller's listener: it closes, and the
        // caller asks again.
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val dismissOnCancelled = args.getBoolean(ARG_DISMISS_ON_CANCELLED, true)
        val pinInput = LayoutInflater.from(requireContext()).inflate(R.layout.profile_pin_popup, null, false) as EditText
        isCancelable = dismissOnCancelled
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setView(pinInput)
            .setPositiveButton(args.getInt(ARG_OK_TEXT), null)
            .setNegativeButton(R.string.GENERIC_CANCEL, null)
            .create()
        applyPopupStyle(dialog)
        dialog.setOnShowListener {
            val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            okButton.isEnabled = false
            pinInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    okButton.isEnabled = s?.length == PIN_LENGTH
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            okButton.setOnClickListener {
                dismiss()
                listener?.onPinEntered(pinInput.text.toString())
            }
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                if (dismissOnCancelled) {
                    dismiss()
                } else {
                    pinInput.text.clear()
                }
                listener?.onPinCancelled()
            }
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onPinCancelled()
    }

    companion object {
        const val TAG = "pin-popup"
        private const val PIN_LENGTH = 4
        private const val ARG_TITLE = "title"
        private const val ARG_OK_TEXT = "ok-text"
        private const val ARG_DISMISS_ON_CANCELLED = "dismiss-on-cancelled"

        @JvmStatic
        fun newInstance(title: String, okTextId: Int, dismissOnCancelled: Boolean): PinPopupDialog =
            PinPopupDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putInt(ARG_OK_TEXT, okTextId)
                    putBoolean(ARG_DISMISS_ON_CANCELLED, dismissOnCancelled)
                }
            }
    }
}
