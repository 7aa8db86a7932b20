package unnamed

import android.content.DialogInterface
import tv.mirada.iris.screens.settings.enablers.ParentalControlEnabler

/**
 * Cancel of a password popup ([popupId]): the [enabler]'s switch goes back to the stored value.
 */
class PopupCancelListener(private val enabler: ParentalControlEnabler, val popupId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        enabler.cancelChange()
    }
}
