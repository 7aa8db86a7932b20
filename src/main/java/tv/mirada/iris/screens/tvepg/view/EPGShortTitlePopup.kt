package tv.mirada.iris.screens.tvepg.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.PopupWindow

/**
 * The popup that shows the title of a short event over the guide, anchored to [anchorView]. Its
 * window and title button are made on first use (see EPGFragment).
 */
class EPGShortTitlePopup(val context: Context, val anchorView: View?) {

    var popupWindow: PopupWindow? = null

    var titleView: Button? = null

    /**
     * Closes the popup.
     *
     * @return true when it was showing
     */
    fun dismiss(): Boolean {
        val window = popupWindow ?: return false
        if (!window.isShowing) return false
        window.dismiss()
        return true
    }
}
