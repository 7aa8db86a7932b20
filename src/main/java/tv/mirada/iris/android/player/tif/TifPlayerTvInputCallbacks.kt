/*
 * Turns TvView input callbacks into state on the player's current asset. Video-available events
 * clear asset.onVideoUnavailable, and unavailable events set it. Init errors, connection failures
 * and disconnects set asset.onError instead. Every write goes through player.asset with a safe
 * call, so events that arrive while no asset is set are only logged. Size, track-list and
 * track-selection events only log or do nothing.
 */
package tv.mirada.iris.android.player.tif

import android.media.tv.TvInputManager
import android.media.tv.TvTrackInfo
import android.media.tv.TvView
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.PlayerLogger

class TifPlayerTvInputCallbacks(private val player: TifPlayer) : TvView.TvInputCallback() {
    override fun onVideoAvailable(inputId: String?) {
        PlayerLogger.log(TAG, "video available")
        // Setting null clears any status left by an earlier onVideoUnavailable call.
        player.asset?.onVideoUnavailable = null
    }

    override fun onVideoUnavailable(inputId: String?, reason: Int) {
        PlayerLogger.log(TAG, "video unavailable, reason $reason:  ${TifPlayer.videoUnavailableReasons[reason]}")
        val signalReason = Player.SignalStatus.Reason.UNKNOWN
        // Only tuning (IDLE) and code 200 (NO_AUDIO) map to a status; any other reason gives null,
        // so the asset's unavailable status is cleared for it.
        val status = when (reason) {
            TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING ->
                Player.SignalStatus(Player.SignalStatus.Status.IDLE, signalReason, 0, null)
            // VIDEO_UNAVAILABLE_REASON_VIDEO_ONLY
            200 -> Player.SignalStatus(Player.SignalStatus.Status.NO_AUDIO, signalReason, 0, null)
            else -> null
        }

        // VIDEO_UNAVAILABLE_REASON_INIT_ERROR
        if (reason == 901) {
            // Reason 901 reports an error instead, and leaves onVideoUnavailable unchanged.
            PlayerLogger.warn(TAG, "Error detected during the TV Input initialization")
            player.asset?.onError = IllegalStateException("Player tune failed, switching to IDLE")
        } else {
            player.asset?.onVideoUnavailable = status
        }
    }

    override fun onVideoSizeChanged(inputId: String?, width: Int, height: Int) {
        PlayerLogger.log(TAG, "video size changed to ${width}x$height")
    }

    override fun onConnectionFailed(inputId: String?) {
        PlayerLogger.error(TAG, "Connection with the tv input service failed")
        player.asset?.onError = IllegalStateException("Connection with the tv input service failed")
    }

    override fun onDisconnected(inputId: String?) {
        PlayerLogger.warn(TAG, "tv input service disconnected")

        player.asset?.onError = IllegalStateException("tv input service disconnected")
    }

    override fun onTracksChanged(inputId: String?, tracks: List<TvTrackInfo>?) {
        PlayerLogger.log(TAG, "tracks changed: ${tracks?.size}")
    }

    override fun onTrackSelected(inputId: String?, type: Int, trackId: String?) {
    }

    companion object {
        private const val TAG = "TifPlayer"
    }
}
