package unnamed

import android.content.DialogInterface

/**
 * A dialog button that runs [action] (nothing when null); [index] names the dialog and button:
 * 3 and 4, the positive and negative buttons of ExtendedInfoFragment.showDialog; 5, the accept
 * button of its error dialog; 6 and 7, accept and cancel of its no-more-episodes dialog;
 * 8 to 16, the buttons of the downloads screen's confirmations (MyDownloadsFragment).
 * The dialog closes itself after any button.
 */
class ActionCallbackWrapper(
    private val index: Int,
    private val action: (() -> Unit)?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (index !in 3..16) throw IllegalArgumentException("Unknown listener $index")
        action?.invoke()
    }
}
