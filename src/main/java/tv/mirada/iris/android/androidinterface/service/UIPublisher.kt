package tv.mirada.iris.android.androidinterface.service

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
}
