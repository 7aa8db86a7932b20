package unnamed

import androidx.appcompat.app.AlertDialog
import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.AppUpdateChecker
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment

/**
 * A default behaviour, chosen by [index]:
 * 6, AppUpdateChecker's update action of version 200 (phones): the client preferences that an
 * earlier version kept are cleared, the selected platform kept (AppConfig.persistCurrentPlatform);
 * 7, ErrorDialogFragment's styling: the dialog takes the app's popup style.
 */
class DefaultCallback(
    private val index: Int
) : ErrorDialogFragment.ErrorDialogStyling, AppUpdateChecker.UpdateAction {

    override fun run() {
        when (index) {
            6 -> AppConfig.persistCurrentPlatform()
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }

    override fun applyStyle(alert: AlertDialog) {
        when (index) {
            7 -> applyPopupStyle(alert)
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }
}
