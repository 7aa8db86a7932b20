package tv.mirada.iris.screens.recordings

import android.widget.Toast
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidcomponents.utility.RecordingErrorsHelper
import tv.mirada.iris.android.androidcomponents.utility.RecordingHelper
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment

/**
 * Shows what a recording action of a screen ([fragment]) came to: a failure is told to the user
 * and runs [onErrorAction].
 */
class RecordingHelperView(private val fragment: Fragment) {

    var onErrorAction: (() -> Unit)? = null

    fun showResult(result: Result<*, *>) {
        if (result.isSuccess()) return
        fragment.context?.let { Toast.makeText(it, R.string.recording_action_failed, Toast.LENGTH_LONG).show() }
        onErrorAction?.invoke()
    }

    /** A recording scheduled, or refused (quota full, past, failed): the recording dialog says which. */
    fun showRecordingResult(result: Result<*, *>) =
        show(result) { RecordingErrorsHelper.createScheduleRecordingErrorDialog(fragment, result) }

    /** A recording cancelled, or not: the stop dialog says which. */
    fun showCancelResult(result: Result<*, *>) =
        show(result) { RecordingErrorsHelper.createStopRecordingDialog(result, RecordingHelper.Action.CANCEL) }

    private fun show(result: Result<*, *>, dialog: () -> ErrorDialogFragment) {
        if (fragment.isAdded) dialog().show(fragment.childFragmentManager, RESULT_DIALOG)
        if (!result.isSuccess()) onErrorAction?.invoke()
    }

    companion object {
        const val RESULT_DIALOG = "recording-result"
    }
}
