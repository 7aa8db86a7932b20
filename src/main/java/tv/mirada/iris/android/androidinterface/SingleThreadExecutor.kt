package tv.mirada.iris.android.androidinterface

import tv.mirada.iris.android.androidcomponents.utility.PlaybackConcurrencyHelper

/**
 * Work that runs one item at a time, in order, on a single background thread.
 */
interface SingleThreadExecutor {

    fun executeSerial(action: Runnable?)

    /**
     * Runs [task] once on the serial thread, [seconds] seconds from now.
     */
    fun scheduleUpdate(seconds: Int, task: PlaybackConcurrencyHelper.UpdateTask)
}
