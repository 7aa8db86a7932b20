package unnamed

import androidx.appcompat.app.AlertDialog
import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment

/**
 * The styling of the recording result dialogs (RecordingErrorsHelper), chosen by [index]:
 * 1 protect, 2 stop, 3 edit, 4 delete success, 5 not enough space, 6 schedule, 7 unprotect,
 * 8 delete error. Each takes the app's popup style.
 */
class DialogStyling(
    private val index: Int
) : ErrorDialogFragment.ErrorDialogStyling {

    override fun applyStyle(alert: AlertDialog) {
        when (index) {
            in 1..8 -> applyPopupStyle(alert)
            else -> throw IllegalArgumentException("Unknown styling $index")
        }
    }
}
