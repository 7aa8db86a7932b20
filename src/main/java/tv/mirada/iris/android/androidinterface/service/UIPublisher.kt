package tv.mirada.iris.android.androidinterface.service

import android.app.Application
import tv.iris.logger.Logger

/**
 * Runs work on the UI thread.
 */
interface UIPublisher {

    /**
     * Runs [runnable] on the UI thread after [delayMillis] milliseconds.
     */
    fun postDelayed(runnable: Runnable, delayMillis: Long)

    /**
     * Runs [runnable] on the UI thread.
     */
    fun post(runnable: Runnable?)

    /**
     * Drops every runnable still waiting to run.
     */
    fun removeAllCallbacks()

    /**
     * Records the app event [event] of [category], with [params], in the app's log.
     */
    fun logApp(application: Application, category: String, event: String, params: Map<String, String> = emptyMap()) {
        Logger.info(category, "$event $params")
    }
}
