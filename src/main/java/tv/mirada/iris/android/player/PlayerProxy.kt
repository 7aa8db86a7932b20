/*
 * Forwards every Player call to one backend player chosen by asset type: streaming and offline
 * assets use an ExoPlayer, TIF assets a TifPlayer, each held in PlayerFactory.instances so all
 * proxies share one backend per type. The proxy owns a FrameLayout container that callers place in
 * their layouts, and the backend attaches inside it, so swapping the backend leaves the outer
 * layout untouched. Listeners and enableTrack flags are recorded here so setAsset can move them
 * onto a new backend when the type changes. clearAsset parks the backend in previousPlayer, and
 * the next setAsset adopts it again. Most members assert they run on the main looper.
 */
package tv.mirada.iris.android.player

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import java.util.Date
import kotlin.reflect.KClass
import tv.mirada.iris.android.player.assemblers.PlayerAssembler
import tv.mirada.iris.android.player.downloads.DownloadsAssembler
import tv.mirada.iris.android.player.downloads.IrisDownloadHelperStub
import tv.mirada.iris.android.player.exoplayer.ExoPlayer
import tv.mirada.iris.android.player.model.OfflinePlayerAsset
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.PlayerStatus
import tv.mirada.iris.android.player.model.StreamingPlayerAsset
import tv.mirada.iris.android.player.model.TifPlayerAsset
import tv.mirada.iris.android.player.tif.TifPlayer

/**
 * Class for creating a player instance. The type of the player depends on the streaming type.
 * A playerProxy creates and destroys player instances. When the audience is changed with a
 * different delivery source (i.e from broadcast (tif) to internet (playback)), the current
 * instance of player is destroyed and a new instance is prepared and attached to the layout.
 * Note that different panels within the presenter can have their own instances of PlayerProxy,
 * if they consolidate into the same audience, they will share the player instance.
 */
class PlayerProxy(
    private val mContext: Context,
    private val playerAssembler: PlayerAssembler,
) : Player {

    /**
     * Stays the same across backend swaps; the backend's view is attached inside it, never
     * straight into the caller's layout.
     */
    private val playerContainer = FrameLayout(mContext)

    /**
     * Backend that calls are forwarded to; null before the first setAsset and after clearAsset,
     * when most getters return defaults such as IDLE, 0 or an empty list.
     */
    private var currentPlayer: Player? = null
    /**
     * Holds the instance left by clearAsset, so the next setAsset can bring it back instead of
     * building a new one.
     */
    private var previousPlayer: Player? = null

    /**
     * Kept so listeners can be removed from an old backend and added to a new one on a switch; as
     * a set, adding the same listener twice keeps one entry.
     */
    private val listeners = mutableSetOf<Player.Listener>()

    /**
     * Last flag per track type passed to enableTrack; replayed onto a newly attached backend and
     * emptied by release.
     */
    private val renderStatuses = mutableMapOf<Player.TrackType, Boolean>()

    override val controls: List<PlayerControl>
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.controls ?: listOf()
        }

    override val asset: PlayerAsset?
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.asset
        }

    override fun setAsset(asset: PlayerAsset) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        // With no backend, the parked previousPlayer is adopted (it may itself be null) and the
        // call is marked as a recovery; with a backend already current nothing is adopted.
        val shouldRecoverPlayer = when (currentPlayer) {
            null -> {
                currentPlayer = previousPlayer
                true
            }
            else -> false
        }
        // Assets compare by equals; an equal asset returns at once, and a player adopted just
        // above stays current as it is.
        if (currentPlayer?.asset == asset) {
            PlayerLogger.debug(TAG, "Setting the same asset in the current player")
            return
        }
        // Any asset type other than these three maps to null.
        val newPlayerClass = when (asset) {
            is StreamingPlayerAsset, is OfflinePlayerAsset -> ExoPlayer::class
            is TifPlayerAsset -> TifPlayer::class
            else -> null
        }
        val oldPlayerClass = currentPlayer?.javaClass?.kotlin
        // With no backend the old state counts as IDLE.
        val oldState = currentPlayer?.state ?: Player.State.IDLE
        // Only set when the previous instance of the same type was brought back
        var playerRecovered = false
        // Compares runtime classes, e.g. a current ExoPlayer and a StreamingPlayerAsset match;
        // with no backend and a TifPlayerAsset, null against TifPlayer::class does not.
        val samePlayerType = (oldPlayerClass == newPlayerClass)
        if (samePlayerType) {
            PlayerLogger.debug(TAG, "The player type is the same")
            // Only a backend that was already current gets the asset here; an adopted one gets it
            // in the attach path below.
            if (shouldRecoverPlayer.not()) {
                PlayerLogger.debug(TAG, "Setting the new asset")
                currentPlayer?.setAsset(asset)
            } else {
                PlayerLogger.debug(TAG, "Last player instance recovered")
            }
            playerRecovered = shouldRecoverPlayer
        } else {
            PlayerLogger.debug(TAG, "The player type is different, switching the player instance")
            PlayerLogger.debug(TAG, "current player type: $oldPlayerClass")
            PlayerLogger.debug(TAG, "new player type: $newPlayerClass")
            listeners.forEach {
                currentPlayer?.removeListener(it)
            }
            // Each check rereads state, so a call that moves the player into a later-checked state
            // also triggers that later step in the same pass.
            currentPlayer?.apply {
                if (state == Player.State.STARTED || state == Player.State.ENDED) {
                    stop()
                }
                if (state == Player.State.READY) {
                    release()
                }
                if (state == Player.State.REALIZED || state == Player.State.REALIZING) {
                    clearAsset()
                }
                // Reads the proxy's controls getter, which still returns this backend's controls
                // because currentPlayer is cleared only afterwards.
                this@PlayerProxy.controls.forEach {
                    it.release()
                }
                detachView()
            }
            currentPlayer = null
        }
        // Entered when a backend must be fetched after a type switch, or when a parked player was
        // adopted and needs reattaching.
        if (currentPlayer == null || playerRecovered) {
            if (currentPlayer == null) {
                PlayerLogger.debug(TAG, "Creating the new player instance")
                // Runs before the factory lookup, so it happens even when a cached backend is
                // reused.
                playerAssembler.prepare()
                val delegates = emptyList<PlayerDelegate>()
                val player: Player? = when (asset) {
                    is StreamingPlayerAsset, is OfflinePlayerAsset -> {
                        val type = PlayerFactory.PlayerType.STREAMING
                        // One ExoPlayer is built per process and stored in
                        // PlayerFactory.instances; later proxies reuse that same instance.
                        if (!PlayerFactory.instances.containsKey(type)) {
                            PlayerLogger.debug("PlayerFactory", "Creating a new exoplayer instance")
                            val displayDelegate =
                                delegates.firstOrNull { it is DisplayPlayerDelegate } as DisplayPlayerDelegate?
                            val licenseDelegate =
                                delegates.firstOrNull { it is LicenseURLProviderDelegate } as LicenseURLProviderDelegate?
                            if (DownloadsAssembler.downloadHelper == null) {
                                // Falls back to a stub when none is registered, so the non-null
                                // assertion below holds.
                                DownloadsAssembler.downloadHelper = IrisDownloadHelperStub()
                            }
                            val downloadHelper = DownloadsAssembler.downloadHelper!!
                            val offlineLicenseManager = playerAssembler.getOfflineLicenseManager()
                            val exoPlayer = ExoPlayer(
                                mContext,
                                downloadHelper,
                                offlineLicenseManager,
                                displayDelegate,
                                licenseDelegate
                            )
                            PlayerFactory.instances[type] = exoPlayer
                            exoPlayer
                        } else {
                            PlayerLogger.debug("PlayerFactory", "Re-using the same exoplayer instance")
                            PlayerFactory.instances[type]
                        }
                    }
                    is TifPlayerAsset -> {
                        val type = PlayerFactory.PlayerType.TIF
                        if (!PlayerFactory.instances.containsKey(type)) {
                            PlayerLogger.debug("PlayerFactory", "Creating a new tif player instance")
                            // A new TIF player cannot be built here
                            throw NullPointerException()
                        }
                        PlayerLogger.debug("PlayerFactory", "Re-using the same tif player instance")
                        PlayerFactory.instances[type]
                    }
                    else -> null
                }
                // Throws NullPointerException for an asset type that mapped to null above.
                currentPlayer = player!!
            }
            // Re-applies every flag recorded by enableTrack since the last release.
            renderStatuses.forEach {
                PlayerLogger.debug(TAG, "Recovering the render status ${it.key}: ${it.value}")
                currentPlayer!!.enableTrack(it.key, it.value)
            }
            // The backend fills the proxy's container at full width and height.
            currentPlayer!!.attachView(playerContainer, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            notifyControlsUpdated()
            // State restore runs only after a type switch. It walks the new backend toward the old
            // state, IDLE to setAsset, REALIZED to init, READY to start, stopping once the state
            // matches; e.g. old STARTED from IDLE calls setAsset, then init if it became REALIZED,
            // then start if READY. If a call has not yet changed state, the later steps are
            // skipped.
            if (oldPlayerClass != null && playerRecovered.not()) {
                PlayerLogger.debug(TAG, "Recovering the previous player state: ${oldState.name}")
                if (currentPlayer!!.state != oldState) {
                    if (currentPlayer!!.state == Player.State.IDLE) {
                        currentPlayer!!.setAsset(asset)
                    }
                }
                if (currentPlayer!!.state != oldState) {
                    if (currentPlayer!!.state == Player.State.REALIZED) {
                        currentPlayer!!.init()
                    }
                }
                if (currentPlayer!!.state != oldState) {
                    if (currentPlayer!!.state == Player.State.READY) {
                        currentPlayer!!.start()
                    }
                }
                // Listeners move to the new backend only after the restore calls.
                listeners.forEach {
                    currentPlayer!!.addListener(it)
                }
                // Covers the case where no restore step ran, e.g. the old state was IDLE, so the
                // asset is still applied.
                if (currentPlayer!!.state == Player.State.IDLE) {
                    currentPlayer!!.setAsset(asset)
                }
            } else {
                // Reached for the first backend or an adopted one: listeners go on first, then the
                // asset is set unconditionally.
                PlayerLogger.debug(TAG, "No previous player defined")
                listeners.forEach {
                    currentPlayer!!.addListener(it)
                }
                currentPlayer!!.setAsset(asset)
            }
        }
    }

    /**
     * Called after attaching a backend and after clearAsset; unlike most members it does not
     * assert the main looper.
     */
    fun notifyControlsUpdated() {
        PlayerLogger.debug(TAG, "notifying controls updated")
        listeners.forEach {
            it.onControlsChanged()
        }
    }

    override fun init() {
        assert(Looper.myLooper() == Looper.getMainLooper())
        currentPlayer?.init()
    }

    override val state: Player.State
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            // Reports IDLE when there is no backend.
            return currentPlayer?.state ?: Player.State.IDLE
        }

    override fun seek(position: Long) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        currentPlayer?.seek(position)
    }

    override val status: PlayerStatus
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            // Unlike the other getters there is no fallback: with no backend this throws
            // NullPointerException.
            return currentPlayer!!.status
        }

    override val signalStatus: Player.SignalStatus
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.signalStatus ?: Player.SignalStatus(
                Player.SignalStatus.Status.IDLE,
                Player.SignalStatus.Reason.UNKNOWN,
                0,
                null
            )
        }

    override val videoSize: Pair<Int, Int>
        get() {
            // Returns 0 by 0 with no backend; this getter has no main-looper assert.
            return currentPlayer?.videoSize ?: Pair(0, 0)
        }

    override val tracks: List<Player.Track>
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.tracks ?: emptyList()
        }

    override val isMuted: Boolean
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.isMuted ?: false
        }

    override fun start() {
        assert(Looper.myLooper() == Looper.getMainLooper())
        currentPlayer?.start()
    }

    override fun stop() {
        assert(Looper.myLooper() == Looper.getMainLooper())
        currentPlayer?.stop()
    }

    override fun release() {
        assert(Looper.myLooper() == Looper.getMainLooper())
        // Flags are cleared so none are replayed onto a later backend; the backend itself stays
        // current.
        renderStatuses.clear()
        currentPlayer?.release()
    }

    override fun clearAsset() {
        assert(Looper.myLooper() == Looper.getMainLooper())
        // Order matters: the backend is cleared and detached and listeners removed while it is
        // still current, controls are released through the proxy getter, and only then is it
        // parked and listeners told, so they see an empty control list.
        currentPlayer?.clearAsset()
        currentPlayer?.detachView()
        listeners.forEach {
            currentPlayer?.removeListener(it)
        }
        controls.forEach {
            it.release()
        }
        previousPlayer = currentPlayer
        currentPlayer = null
        notifyControlsUpdated()
    }

    override fun addListener(listener: Player.Listener) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        listeners.add(listener)
        // Registered on the backend now if present; otherwise setAsset adds it later.
        currentPlayer?.addListener(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        listeners.remove(listener)
        currentPlayer?.removeListener(listener)
    }

    override fun getPlaybackRate(): Float {
        assert(Looper.myLooper() == Looper.getMainLooper())
        return currentPlayer?.getPlaybackRate() ?: 0f
    }

    override fun setPlaying(playing: Float) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        currentPlayer?.setPlaying(playing)
    }

    override fun <T : PlayerControl> getControl(klass: KClass<*>): T? {
        assert(Looper.myLooper() == Looper.getMainLooper())
        return currentPlayer?.getControl(klass)
    }

    override val position: Long
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.position ?: 0
        }

    override val duration: Long
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.duration ?: 0
        }

    override fun getSelectedTrackId(type: Player.TrackType): String? {
        assert(Looper.myLooper() == Looper.getMainLooper())
        return currentPlayer?.getSelectedTrackId(type)
    }

    override fun isTrackEnabled(trackType: Player.TrackType): Boolean {
        assert(Looper.myLooper() == Looper.getMainLooper())
        return currentPlayer?.isTrackEnabled(trackType) ?: false
    }

    override fun enableTrack(type: Player.TrackType, enabled: Boolean) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        PlayerLogger.debug(TAG, "Setting renderer enabled $type: $enabled")
        // Recorded even with no backend, so it is applied when the next backend is attached.
        renderStatuses[type] = enabled
        currentPlayer?.enableTrack(type, enabled)
    }

    override fun selectTrack(type: Player.TrackType, preferredTrack: String?) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        currentPlayer?.selectTrack(type, preferredTrack)
    }

    override fun attachView(layout: ViewGroup, params: ViewGroup.LayoutParams) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        PlayerLogger.debug(TAG, "Attaching the player to a new ViewGroup")
        (playerContainer.parent as ViewGroup?)?.removeView(playerContainer)
        layout.addView(playerContainer, params)
    }

    override fun detachView() {
        assert(Looper.myLooper() == Looper.getMainLooper())
        PlayerLogger.debug(TAG, "Detaching the player from the current layout")
        (playerContainer.parent as ViewGroup?)?.removeView(playerContainer)
    }

    override fun setResizeMode(mode: Player.MediaResizeMode) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        currentPlayer?.setResizeMode(mode)
    }

    override val date: Date?
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.date
        }

    override val bufferedPosition: Long
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return currentPlayer?.bufferedPosition ?: 0
        }

    companion object {

        private const val TAG = "PlayerProxy"
    }
}
