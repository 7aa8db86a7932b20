package tv.mirada.iris.android.player.exoplayer

import android.media.MediaDrmResetException
import tv.mirada.iris.android.player.PlayerLogger

/**
 * Runnable to check the HDCP level periodically.
 */
class HdcpTestRunnable(val exoPlayer: ExoPlayer) : Runnable {

    /**
     * Reschedules itself every second on drmCheckHandler. The loop ends when mediaDrm is null or a
     * MediaDrmResetException is thrown.
     */
    override fun run() {

        exoPlayer.mediaDrm?.let { mediaDrm ->
            try {
                val newHdcpLevel = mediaDrm.connectedHdcpLevel

                // lastHdcpLevel holds the HDCP level read on the previous tick.
                PlayerLogger.debug("ExoPlayer", "MediaDRM HDCP old:${exoPlayer.lastHdcpLevel} new:${newHdcpLevel}")

                val trackDrmListeners = exoPlayer.listeners

                // Notify the listeners when the HDCP level rises from 1 to 2 or more.
                if (exoPlayer.lastHdcpLevel == 1 && newHdcpLevel >= 2) {
                    trackDrmListeners.forEach { listener ->
                        listener.onHdcpLevelChanged()
                    }
                }

                // Notify the listeners when the HDCP level drops to 1.
                if (exoPlayer.lastHdcpLevel != 1 && newHdcpLevel == 1) {
                    trackDrmListeners.forEach { listener ->
                        listener.onHdcpLevelChanged()
                    }
                }

                // Store this reading so the next tick can compare against it.
                exoPlayer.lastHdcpLevel = newHdcpLevel

                // Check again after a second.
                exoPlayer.drmCheckHandler.postDelayed(this, 1000L)

            } catch (exception: MediaDrmResetException) {
                PlayerLogger.error("ExoPlayer", "Error while getting the hdcp level exception:${exception.stackTrace}")
                exoPlayer.stopDrmCheck()
            }
        }
    }
}
