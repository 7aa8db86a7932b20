/*
 * Receives RemoteMediaClient status updates for the expanded controls activity; the class runs
 * ClassInitializer.onInitialize on load and onStatusUpdated is bodied through JNI.
 */
package tv.mirada.iris.android.cast

import loader.ClassInitializer

import com.google.android.gms.cast.framework.media.RemoteMediaClient

class CallbackStatusListener(private val activity: ExpandedControlsActivity) : RemoteMediaClient.Callback() {

    companion object {
        init {
            ClassInitializer.onInitialize(CallbackStatusListener::class.java)
        }
    }

    external override fun onStatusUpdated()
}
