package tv.mirada.iris.screens.recordings

import android.widget.Toast
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Shows what a recording action of a screen ([fragment]) came to: a failure is told to the user
 * and runs [onErrorAction].
 */
class RecordingHelperView(private val fragment: Fragment) {

    var onErrorAction: (() -> Unit)? = null

    fun showResult(result: Result<*, *>) {
        if (result.isSuccess()) return
        fragment.context?.let { Toast.makeText(it, R.string.x_recording_action_failed, Toast.LENGTH_LONG).show() }
        onErrorAction?.invoke()
    }
}
