package tv.mirada.iris.android.player.exoplayer

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException
import java.util.Observable
import java.util.Observer
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.PlayerLogger

/**
 * Sorts the player's errors into network, DRM and content faults and reports each to the player
 * once. The errors seen are kept until the signal is back to OK or the asset changes.
 */
internal class ManageExoPlayerErrorHelper(private val playerInterface: PlayerInterface) : Observer {

    interface PlayerInterface {
        fun isIdle(): Boolean

        fun isPlaying(): Boolean

        fun onPlayerError(category: ExoPlayerError.ErrorCategory, errorCode: Int)

        fun getPlayerStatusObservable(): PlayerStatusObservable
    }

    enum class PlayerErrorSource {
        OTHER,
        DRMSESSIONMANAGER
    }

    val errors = mutableListOf<ExoPlayerError>()

    /**
     * An error that the player itself raised.
     */
    fun handleError(error: PlaybackException, source: PlayerErrorSource) {
        val category = when (error.errorCode) {
            in 2000..2999 -> ExoPlayerError.ErrorCategory.NETWORK
            in 6000..6999 -> ExoPlayerError.ErrorCategory.DRM
            else -> if (source == PlayerErrorSource.DRMSESSIONMANAGER) ExoPlayerError.ErrorCategory.DRM else ExoPlayerError.ErrorCategory.CONTENT
        }
        report(ExoPlayerError(category, error.errorCode, source))
    }

    /**
     * An error raised outside the player: while setting it up (e.g. an unsupported DRM scheme) or
     * by a data source.
     */
    fun reportError(error: Exception, source: PlayerErrorSource) {
        val category = when {
            error is UnsupportedDrmException || source == PlayerErrorSource.DRMSESSIONMANAGER -> ExoPlayerError.ErrorCategory.DRM
            error is IOException -> ExoPlayerError.ErrorCategory.NETWORK
            else -> ExoPlayerError.ErrorCategory.CONTENT
        }
        val errorCode = when (error) {
            is UnsupportedDrmException -> PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED
            is HttpDataSource.InvalidResponseCodeException -> PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
            is IOException -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
            else -> PlaybackException.ERROR_CODE_UNSPECIFIED
        }
        report(ExoPlayerError(category, errorCode, source))
    }

    private fun report(error: ExoPlayerError) {
        // The same fault is reported once until the signal recovers.
        if (errors.any { it.category == error.category && it.errorCode == error.errorCode }) {
            PlayerLogger.debug("ExoPlayer", "Error already reported: ${error.category} (${error.errorCode})")
            return
        }
        errors.add(error)
        PlayerLogger.error("ExoPlayer", "Player error ${error.category} (${error.errorCode}) from ${error.source}, idle: ${playerInterface.isIdle()}, playing: ${playerInterface.isPlaying()}")
        playerInterface.onPlayerError(error.category, error.errorCode)
    }

    /**
     * Hears the signal status names: once the signal is OK again the errors are forgotten.
     */
    override fun update(observable: Observable?, arg: Any?) {
        if (arg == Player.SignalStatus.Status.OK.name) {
            errors.clear()
        }
    }
}
