package unnamed

import android.app.Dialog
import android.view.View

import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment

/**
 * A button of the subscribe-or-rent-to-download dialog of [fragment]: [index] 0 subscribes,
 * 1 rents (through the page's presenter); the dialog closes first.
 */
class SubscribeRentClickListener(
    private val dialog: Dialog,
    private val fragment: ExtendedInfoFragment,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
        when (index) {
            0 -> fragment.extendedInfoPresenter?.subscribeToDownload()
            1 -> fragment.extendedInfoPresenter?.rentToDownload()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
