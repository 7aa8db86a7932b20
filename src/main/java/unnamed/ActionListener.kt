package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import tv.mirada.iris.assembler.Assemblers

/**
 * A dialog button with no action of its caller, chosen by [index]; it is either called as a
 * function (popups of UIPopupHelper) or as a DialogInterface.OnClickListener:
 * 10, 11 and 13 to 16, 28, an OK, accept or cancel button that only closes its dialog (the
 * disabled option and expired content warnings of the details page, the downloads screen's
 * messages, ErrorDialogFragment's cancel);
 * 12, the go-to-settings button of the no Wi-Fi warning: opens the system's Wi-Fi settings.
 */
class ActionListener(
    private val index: Int
) : () -> Unit, DialogInterface.OnClickListener {

    override fun invoke() {
        when (index) {
            10, 11, 13, 14, 15, 16, 28 -> Unit
            12 -> {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                Assemblers.applicationContext.startActivity(intent)
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int) = invoke()
}
