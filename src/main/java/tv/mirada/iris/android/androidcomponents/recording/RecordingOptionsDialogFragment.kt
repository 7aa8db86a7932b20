/*
 * Shows a one-column list of the actions available for a recording and reports the chosen action,
 * or the shared default action on cancel, to the listener together with the recording.
 */
package tv.mirada.iris.android.androidcomponents.recording

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidcomponents.utility.RecordingHelper
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.RecordingEntity

/**
 * The list of actions for one recording (RecordingHelper.getRecordingOptions); the chosen row's
 * action goes to the listener. RecordingHelper.showRecordingOptionsDialog fills the fields and shows it.
 */
class RecordingOptionsDialogFragment : DialogFragment() {

    interface RecordingOptionsDialogFragmentListener {
        fun onRecordingOptionSelected(action: RecordingHelper.Action, entity: RecordingEntity?)
    }

    /**
     * All four fields are plain properties set before the dialog shows; nothing puts them in the
     * fragment's arguments, so a fragment recreated by the system starts with them null.
     */
    @JvmField
    var entity: RecordingEntity? = null

    @JvmField
    var caller: Fragment? = null

    @JvmField
    var linkedParent: LinkedRecordingParent? = null

    @JvmField
    var listener: RecordingOptionsDialogFragmentListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val options = RecordingHelper.getRecordingOptions(activity, entity, linkedParent, linkedParent)
        val adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, options)
        // The click's which is the tapped row's index into options, the same list the adapter
        // shows, so it selects that row's action.
        return AlertDialog.Builder(activity)
            .setAdapter(adapter) { _, which ->
                listener?.onRecordingOptionSelected(options[which].action, entity)
            }
            .create()
    }

    /**
     * Cancelling, by back or by a tap outside, still reports to the listener with defaultAction,
     * so the caller hears back even when no row is chosen.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onRecordingOptionSelected(defaultAction, entity)
    }

    companion object {
        /**
         * The action reported when the dialog is cancelled; shared by all dialogs.
         */
        @JvmField
        var defaultAction: RecordingHelper.Action = RecordingHelper.Action.EMPTY
    }
}
