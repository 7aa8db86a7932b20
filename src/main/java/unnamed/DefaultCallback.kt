package unnamed

import androidx.appcompat.app.AlertDialog
import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment

/**
 * A default behaviour, chosen by [index]:
 * 7, ErrorDialogFragment's styling: the dialog takes the app's popup style.
 */
class DefaultCallback(
    private val index: Int
) : ErrorDialogFragment.ErrorDialogStyling {

    override fun applyStyle(alert: AlertDialog) {
        when (index) {
            7 -> applyPopupStyle(alert)
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }
}
