package tv.mirada.iris.android.televisa.utility

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.dpToPixels

/**
 * Popup list of strings placed just below anchorView and dismissed when that view's tree scrolls.
 * Without an anchor the dialog keeps its default placement and no scroll listener is added.
 */
class ListPopupDialog : DialogFragment(), ViewTreeObserver.OnScrollChangedListener {

    /**
     * The view in which the dialog is to appear under.
     */
    var anchorView: View? = null

    /**
     * The list of items to be displayed in the popup.
     */
    lateinit var items: List<String>

    /**
     * The listener to be called when an item is clicked.
     */
    lateinit var clickListener: DialogInterface.OnClickListener

    /**
     * Sets up the Dialog and parts and pieces of it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog: AlertDialog? = null

        // Create the dialog with the given context.
        activity?.let {

            val themeWrapper = ContextThemeWrapper(it, R.style.ChallengerDialogEmergentTheme)
            val builder = AlertDialog.Builder(themeWrapper)
            // items and clickListener must be assigned before the dialog is created, because
            // reading either while unset throws.
            val adapter = ArrayAdapter<String>(it, R.layout.list_popup_item, items)
            builder.setAdapter(adapter, clickListener)

            dialog = builder.create()

            applyPopupStyle(dialog)
        }


        // With no activity no dialog is built, so this throws instead of returning null.
        return dialog ?: run {
            throw IllegalStateException("Activity cannot be null")
        }
    }

    /**
     * Takes the View created and positions it to align under the correct anchor, if there is one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment builds its dialog before calling onCreateView, so the dialog already
        // exists here and can be positioned.
        anchorView?.let {
            // First, anchor the window to the top left.
            dialog?.window?.setGravity(Gravity.TOP or Gravity.LEFT)

            // Don't dim what is behind the dialog.
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Find the position of the anchor on screen.
            val anchorLocation = intArrayOf(0, 0)
            it.getLocationOnScreen(anchorLocation)

            // 288dp in pixels.
            val requiredDialogWidth =  dpToPixels(288, resources.displayMetrics)

            // 162dp in pixels.
            val requiredDialogHeight = dpToPixels(162, resources.displayMetrics)

            // The dialog takes 90% of the width computed above.
            val dialogWidth = (requiredDialogWidth * 0.9).toInt()

            // How far below the anchor's top we shift the view: half of the height computed above.
            val dialogTargetOffsetY = (requiredDialogHeight * 0.5).toInt()

            val attr = dialog?.window?.attributes

            attr?.let {
                // With TOP or LEFT gravity, x and y are offsets from the screen's top-left. For
                // example, an anchor at (100, 300) with a 324 px required height puts the popup at
                // (100, 462).
                it.x = anchorLocation[0]
                it.y = anchorLocation[1] + dialogTargetOffsetY
                // The width is 90% of the required width, truncated, so 576 px becomes 518.
                it.width = dialogWidth
                dialog?.window?.attributes = it
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // The listener is added in onStart and removed in onStop, so it is present only while the
        // dialog is started. anchorView must not change in between, or the removal targets a
        // different tree.
        anchorView?.let { view ->
            view.viewTreeObserver?.let { observer ->
                observer.addOnScrollChangedListener(this)
            }
        }
    }

    override fun onStop() {
        super.onStop()

        anchorView?.let { view ->
            view.viewTreeObserver?.let { observer ->
                observer.removeOnScrollChangedListener(this)
            }
        }
    }

    /**
     * The observer reports scrolls anywhere in the anchor's view tree, not only scrolls of the
     * anchor itself.
     */
    override fun onScrollChanged() {
        // Dismiss if the view we're sitting under scrolls.
        dismiss()
    }

}
