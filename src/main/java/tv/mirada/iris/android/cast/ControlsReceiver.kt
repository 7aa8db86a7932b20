/*
 * A broadcast receiver bound to the expanded controls activity; its class runs
 * ClassInitializer.onInitialize when loaded, and onReceive is implemented outside Kotlin through
 * JNI.
 */
package tv.mirada.iris.android.cast

import loader.ClassInitializer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ControlsReceiver(private val activity: ExpandedControlsActivity) : BroadcastReceiver() {

    companion object {
        init {
            ClassInitializer.onInitialize(ControlsReceiver::class.java)
        }
    }

    external override fun onReceive(context: Context, intent: Intent)
}
