/*
 * Serves as the completion handler of the offline licence coroutine: it is given the cause the
 * coroutine ended with and writes one log line tagged ExoPlayer.
 */
package tv.mirada.iris.android.player.exoplayer

import kotlinx.coroutines.CancellationException
import tv.mirada.iris.android.player.PlayerLogger

/**
 * Logs how the offline licence check ended.
 */
internal object CheckOfflineLicenseCompletion : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        // A null cause means normal completion. CancellationException is matched before the last
        // case, so a cancel is logged as info, not as an error.
        when (cause) {
            null -> PlayerLogger.log("ExoPlayer", "offline license coroutine completed")
            is CancellationException -> PlayerLogger.log("ExoPlayer", "offline license coroutine cancelled")
            else -> PlayerLogger.error("ExoPlayer", "offline license coroutine failed: ${cause.message}")
        }
    }
}
