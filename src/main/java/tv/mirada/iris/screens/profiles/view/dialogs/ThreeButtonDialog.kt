/*
 * Builds a PIN-entry popup whose custom view holds a title, a subtitle, a PIN field and three
 * buttons for confirm, cancel and reset, wrapped in a styled AlertDialog. A text watcher keeps the
 * confirm button disabled and recolored until the field holds exactly four characters. Each button
 * gets a ThreeButtonClickListener built with this fragment and its index 0, 1 or 2, while back or
 * an outside touch goes through a ThreeButtonCancelListener with index 1, the same index as the
 * cancel button. The callback field is cleared in onDestroy.
 */
package tv.mirada.iris.screens.profiles.view.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ThreeButtonDialogBinding

import unnamed.PinDialogShowListener
import unnamed.ThreeButtonCancelListener
import unnamed.ThreeButtonClickListener

class ThreeButtonDialog : DialogFragment() {
    @JvmField
    var callback: Callback? = null

    lateinit var binding: ThreeButtonDialogBinding


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = ThreeButtonDialogBinding.inflate(LayoutInflater.from(context))

        val title = getString(R.string.PROFILE_PERSONAL_PIN_ERROR_TITLE)
        binding.title.text = title

        val subtitle = getString(R.string.GENERIC_TRY_AGAIN)
        binding.subtitle.text = subtitle

        // The length filter caps input at four characters, so the watcher's test for a length of
        // exactly four amounts to testing that the field is full.
        binding.editTextPin.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // Null or short text disables confirm; for example "123" has length 3, so the
                // button stays off until a fourth digit arrives.
                val pinCodeReady = s != null && s.toString().length == 4
                binding.buttonFirst.isEnabled = pinCodeReady

                val color = if (pinCodeReady) R.color.focus_alt else R.color.secondary_alt
                binding.buttonFirst.setTextColor(ContextCompat.getColor(dialog!!.context, color))
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        binding.editTextPin.addTextChangedListener(textWatcher)

        val builder = AlertDialog.Builder(requireContext())

        val buttonFirst = getString(R.string.popup_ok)
        binding.buttonFirst.text = buttonFirst
        // Confirm starts disabled because the field starts empty, and only the watcher turns it
        // back on.
        binding.buttonFirst.isEnabled = false
        // The index given to each listener (0 confirm, 1 cancel, 2 reset) is what tells the shared
        // listener type which button was pressed.
        binding.buttonFirst.setOnClickListener(ThreeButtonClickListener(this, 0))

        val buttonSecond = getString(R.string.GENERIC_CANCEL)
        binding.buttonSecond.text = buttonSecond
        binding.buttonSecond.setOnClickListener(ThreeButtonClickListener(this, 1))

        val buttonThird = getString(R.string.PROFILE_PERSONAL_PIN_RESET_BUTTON)
        binding.buttonThird.text = buttonThird
        binding.buttonThird.setOnClickListener(ThreeButtonClickListener(this, 2))

        builder.setView(binding.root)

        val alertDialog = builder.create()
        alertDialog.setOnShowListener(PinDialogShowListener(this, 5))
        applyPopupStyle(alertDialog)

        return alertDialog
    }

    // Back or a touch outside reports a cancel
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Index 1 matches the cancel button, so a dismissal by back or outside touch is handled
        // like pressing cancel.
        ThreeButtonCancelListener(this, 1).onCancel(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the callback here leaves the destroyed fragment with no reference to its host.
        callback = null
    }

    interface Callback {
        fun cancel()
        fun onPinConfirmed(pin: String)
        fun onPinReset()
    }

    companion object {
        const val NO_ACTION = 0
    }
}
