package tv.mirada.iris.android.player.utility

import android.os.SystemClock
import tv.mirada.iris.android.player.PlayerLogger

/**
 * Times the steps of starting a video ("totalTime", "ottProvisionTime" ...): each named timer runs
 * from startTimer to stopTimer, which logs how long the step took; cancelTimer drops it unlogged.
 */
class VideoStartTimerHelper private constructor() {

    /** Start time (elapsed realtime, ms) of each running timer. */
    private val startTimes = HashMap<String, Long>()

    /**
     * Starts the timer [name]. A timer already running keeps its start unless [restart] is true.
     */
    @Synchronized
    fun startTimer(name: String, restart: Boolean) {
        if (restart || !startTimes.containsKey(name)) {
            startTimes[name] = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Stops the timer [name] and logs its time; a timer that is not running is ignored.
     */
    @Synchronized
    fun stopTimer(name: String) {
        val start = startTimes.remove(name) ?: return
        PlayerLogger.log(TAG, "$name: ${SystemClock.elapsedRealtime() - start} ms")
    }

    /**
     * Drops the timer [name] without logging it.
     */
    @Synchronized
    fun cancelTimer(name: String) {
        startTimes.remove(name)
    }

    companion object {
        private const val TAG = "VideoStartTimerHelper"

        private val instance = VideoStartTimerHelper()

        @JvmStatic
        fun getInstance(): VideoStartTimerHelper = instance
    }
}
