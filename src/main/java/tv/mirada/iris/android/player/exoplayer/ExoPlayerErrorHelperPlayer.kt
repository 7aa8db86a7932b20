/*
 * Adapts the ExoPlayer wrapper to ManageExoPlayerErrorHelper.PlayerInterface. It reports idle and
 * playing from the wrapped exoPlayer and its recorded lastPlaybackState, and turns a categorized
 * error into a NO_VIDEO signal status carrying the error code. On an error at most one recovery
 * path runs: a DRM error on an offline-license stream refreshes the license and restarts once per
 * asset; otherwise a DAI stream drops its DAI URL and restarts. In all other cases the status is
 * only published. Both restarts keep the same order: publish status, release advertisements, stop
 * if STARTED, then checkOfflineLicense.
 */
package tv.mirada.iris.android.player.exoplayer

import kotlinx.coroutines.launch
import tv.mirada.iris.android.player.Player.SignalStatus
import tv.mirada.iris.android.player.Player.SignalStatus.Reason
import tv.mirada.iris.android.player.Player.SignalStatus.Status
import tv.mirada.iris.android.player.Player.State
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

/**
 * Implementation that fills in missing information specific to ExoPlayer
 */
internal class ExoPlayerErrorHelperPlayer(private val player: ExoPlayer): ManageExoPlayerErrorHelper.PlayerInterface {

    override fun isIdle(): Boolean {
        // && binds tighter than ||, so the recorded state is checked even when exoPlayer is null.
        return player.exoPlayer != null && player.exoPlayer?.playbackState == com.google.android.exoplayer2.Player.STATE_IDLE ||
                player.lastPlaybackState == com.google.android.exoplayer2.Player.STATE_IDLE
    }

    override fun isPlaying(): Boolean {
        // Playing needs a live exoPlayer, a recorded READY state and playWhenReady all at once, so
        // a READY but paused player returns false.
        return if (player.exoPlayer != null && player.lastPlaybackState == com.google.android.exoplayer2.Player.STATE_READY) {
            player.exoPlayer?.playWhenReady == true
        } else {
            false
        }
    }

    override fun onPlayerError(category: ExoPlayerError.ErrorCategory, errorCode: Int) {
        val status = SignalStatus(Status.NO_VIDEO,
            when (category) {
                ExoPlayerError.ErrorCategory.NETWORK -> Reason.NETWORK
                ExoPlayerError.ErrorCategory.DRM -> Reason.DRM
                ExoPlayerError.ErrorCategory.CONTENT -> Reason.CONTENT
            }
        )
        // The code is set before either branch runs, so every status published below carries it.
        status.errorCode = errorCode

        //check if I'm using an offline license
        var restarted = false
        if ((player.asset as? StreamingPlayerAsset)?.usesOfflineLicense == true) {
            if (category == ExoPlayerError.ErrorCategory.DRM) {
                PlayerLogger.debug("ExoPlayer", "DRM session exception detected for an offline license session. Removing the offline license...")
                val asset = player.asset as StreamingPlayerAsset
                // launch returns at once, so the restart below proceeds without waiting for the
                // license refresh to finish.
                player.launch {
                    player.refreshLicense(asset)
                }
                //only re-start the player if the drmSessionid has been re-initialized with another asset
                val allowed = (player.drmSessionId == null || !asset.assetId.equals(player.drmSessionId!!))
                PlayerLogger.debug("ExoPlayer", "Last assetId on DRM retry:  ${player.drmSessionId}")
                PlayerLogger.debug("ExoPlayer", "Player restart allowed? $allowed")
                if (allowed) {
                    player.drmSessionId = asset.assetId
                    player.updateSignalStatus(status, true)
                    PlayerLogger.debug("ExoPlayer", "Re-starting the player")
                    player.releaseAdvertisements()
                    if (player.state == State.STARTED)
                        player.stopPlayer(true)
                    player.checkOfflineLicense()
                    restarted = true
                }
            }
        }

        // Reached when the asset has no offline license, the error is not DRM, or the DRM restart
        // was refused.
        if (!restarted) {
            //check if I'm playing a DAI channel
            if ((player.asset as? StreamingPlayerAsset)?.daiUrl != null) {
                PlayerLogger.warning("ExoPlayer", "An error has occurred during DAI channel playback, re-starting the player with a non-DAI url")
                player.updateSignalStatus(status, true)
                (player.asset as? StreamingPlayerAsset)?.daiUrl = null
                PlayerLogger.debug("ExoPlayer", "Re-starting the player")
                player.releaseAdvertisements()
                if (player.state == State.STARTED)
                    player.stopPlayer(true)
                player.checkOfflineLicense()
            } else
                player.updateSignalStatus(status, false)
        }
    }

    override fun getPlayerStatusObservable() = player.statusObservable
}
