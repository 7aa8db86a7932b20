package tv.mirada.iris.android.androidcomponents.utility

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.remote.RemoteControlStatusManager

/**
 * The popups that pair the phone with the user's set-top box by the PIN that the box shows on the
 * TV, and the reconnection to the box.
 */
object SetTopBoxPinHelper {

    /**
     * A popup that asks for the box's PIN: OK hands the typed PIN to [listener], cancel (or
     * closing the popup) reports onPinCancelled. The caller shows it.
     */
    @JvmStatic
    fun showSetTopBoxPinDialog(activity: FragmentActivity, listener: PinPopupListener): AlertDialog =
        pinDialog(activity, R.string.stb_pin_message, listener)

    /**
     * Like [showSetTopBoxPinDialog], after a PIN that the box refused: it says so and asks again.
     */
    @JvmStatic
    fun showIncorrectSetTopBoxPinErrorDialog(activity: FragmentActivity, listener: PinPopupListener): AlertDialog =
        pinDialog(activity, R.string.stb_pin_incorrect, listener)

    /**
     * Connects to the box again: the account's devices are loaded anew (the box may have been
     * added or changed) and the box is asked what it plays.
     */
    @JvmStatic
    fun toggleStbBridge(context: Context?) {
        Assemblers.backgroundExecutor.execute {
            (AndroidIrisInterface.deviceRepository as DeviceRepository?)?.refreshDeviceList()
            RemoteControlStatusManager.getInstance().refresh()
        }
    }

    private fun pinDialog(activity: FragmentActivity, messageRes: Int, listener: PinPopupListener): AlertDialog {
        val pinField = EditText(activity)
        pinField.id = R.id.stbPinField
        pinField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        var answered = false
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.stb_pin_title)
            .setMessage(messageRes)
            .setView(pinField)
            .setPositiveButton(R.string.popup_ok) { _, _ ->
                answered = true
                listener.onPinEntered(pinField.text.toString())
            }
            .setNegativeButton(R.string.stb_pin_cancel) { dialogInterface, _ -> dialogInterface.cancel() }
            .create()
        dialog.setOnCancelListener {
            if (!answered) {
                answered = true
                listener.onPinCancelled()
            }
        }
        return dialog
    }
}
