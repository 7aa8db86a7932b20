package tv.mirada.iris.android

import android.os.Handler
import android.os.Looper
import tv.mirada.iris.android.androidinterface.service.UIPublisher

/**
 * Every runnable runs on the main thread, whichever thread posts it.
 */
class UIPublisherImpl : UIPublisher {

    /**
     * Handler associated with the main thread,
     * used to perform all dispatching action to UI
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Delay Runnable execution to be executed on View Layer.
     * @param runnable  Action to perform on View Layer
     * @param delayMillis Delay in milliseconds before the action is run
     */
    override fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    /**
     * Post Runnable instance to be executed on View Layer.
     * @param runnable Action to perform on View Layer
     */
    override fun post(runnable: Runnable?) {
        handler.post(runnable)
    }

    /**
     * Removes every pending Runnable from the Main Thread.
     */
    override fun removeAllCallbacks() {
        // A null token matches every callback and message queued on this handler, but not others
        // on the main looper.
        handler.removeCallbacksAndMessages(null)
    }
}
