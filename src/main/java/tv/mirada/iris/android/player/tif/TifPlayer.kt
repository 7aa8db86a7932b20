package tv.mirada.iris.android.player.tif

import android.content.Context
import android.media.tv.TvInputManager
import android.media.tv.TvTrackInfo
import android.media.tv.TvView
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.ViewGroup
import java.util.Date
import kotlin.reflect.KClass
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.Player.MediaResizeMode
import tv.mirada.iris.android.player.Player.TrackType
import tv.mirada.iris.android.player.PlayerControl
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.PlayerStatus
import tv.mirada.iris.android.player.model.TifPlayerAsset

/**
 * @param context Context used by the media player for the android system features
 * @constructor
 */
class TifPlayer(private val context: Context) : Player {
    /**
     * Each player has one TvView. attach and detach move this same view between layouts.
     */
    private val tvView = TvView(context)
    private val tvInputCallbacks = TifPlayerTvInputCallbacks(this)
    private val listeners = mutableSetOf<Player.Listener>()
    /**
     * Last requested enabled flag per track type. A type that was never set reads as disabled.
     */
    private val trackEnabled = mutableMapOf<TrackType, Boolean>()
    override val controls: List<PlayerControl> = emptyList()
    override var asset: TifPlayerAsset? = null
    /**
     * Starts as IDLE and only setState changes it, so listeners hear only real transitions.
     */
    override var state = Player.State.IDLE
        private set

    /**
     * The no-argument Handler binds to the creating thread's Looper. Message what 1 restarts
     * playback with stop then start, which resets the TvView and retunes the current asset if
     * there is one.
     */
    inner class TifPlayerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    PlayerLogger.warn(TAG, "Restarting the TvInput...")
                    stop()
                    start()
                }
            }
        }
    }

    /**
     * Tune to a new asset
     *
     * @param asset PlayerAsset to start playing
     */
    override fun setAsset(asset: PlayerAsset) {
        val isTifAsset = asset is TifPlayerAsset
        PlayerLogger.log(TAG, "Setting the asset: $asset")
        // Any asset that is not a TifPlayerAsset throws ClassCastException here, before the state
        // is touched.
        this.asset = asset as TifPlayerAsset

        // Only a started player retunes at once. An idle player just becomes REALIZED, and in
        // other states the asset waits until start tunes it.
        when (state) {
            Player.State.IDLE -> setState(Player.State.REALIZED)
            Player.State.STARTED -> {
                // Switch the channel
                tvView.tune(asset.tunerType, asset.assetUri)
            }
            else -> {
                //nothing to do
            }
        }
    }

    /**
     * Empties the current asset and switches the player to IDLE
     */
    override fun clearAsset() {
        PlayerLogger.log(TAG, "Removing the asset")
        // Only the asset and the state change here. The TvView is not reset.
        this.asset = null
        setState(Player.State.IDLE)
    }

    /**
     * Seeking is not supported, does nothing
     *
     * @param millis PlayerAsset time to start play
     */
    override fun seek(millis: Long) {
    }

    /**
     * Initialize the Player to get it ready to use
     */
    override fun init() {
        PlayerLogger.log(TAG, "Initializing the player")

        // Register this listener once
        tvView.setCallback(tvInputCallbacks)
        setState(Player.State.REALIZED)
    }

    /**
     * Start the PlayerAsset playback
     */
    override fun start() {
        PlayerLogger.log(TAG, "Starting the player")
        // requestFocus has no effect on a view that is not focusable, so both flags are set first.
        tvView.isFocusable = true
        tvView.isFocusableInTouchMode = true
        tvView.requestFocus()
        // The state becomes STARTED before the track calls, so those calls reach the TvView
        // instead of only being stored.
        setState(Player.State.STARTED)

        // Every start forces audio and video on and subtitles off, which replaces any flags stored
        // while stopped.
        enableTrack(Player.TrackType.AUDIO, true)
        enableTrack(Player.TrackType.VIDEO, true)
        enableTrack(Player.TrackType.SUBTITLE, false)

        // With no asset the view stays untuned.
        asset?.let { tvView.tune(it.tunerType, it.assetUri) }
    }

    /**
     * Stop the PlayerAsset play
     */
    override fun stop() {
        PlayerLogger.log(TAG, "Stopping the player")
        // The current session is dropped here. A later start tunes again from the asset.
        tvView.reset()
        setState(Player.State.STOPPED)
    }

    /**
     * Release any allocated resources
     */
    override fun release() {
        PlayerLogger.log(TAG, "Releasing the player")
        // Unregisters the callbacks set in init. The view stays in its layout until detach.
        tvView.setCallback(null)
        setState(Player.State.RELEASED)
    }

    override fun attachView(layout: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        PlayerLogger.log(TAG, "Attaching the player to a new ViewGroup")
        (tvView.parent as? ViewGroup)?.removeView(tvView)
        layout.addView(tvView, layoutParams)
    }

    override fun detachView() {
        PlayerLogger.log(TAG, "Detaching the player from the current layout")
        (tvView.parent as? ViewGroup)?.removeView(tvView)
    }

    /**
     * Duration, position and buffered position are always 0 for this player.
     */
    override val duration: Long get() {
        // TvView doesn't have this info
        return 0
    }

    override val position: Long get() {
        return 0
    }

    override val bufferedPosition: Long get() {
        return 0
    }

    /**
     * Reports ready in every state.
     */
    fun isReady(): Boolean {
        return true
    }

    /**
     * No specific playback object is available for this player
     *
     * @param klass Player object type
     * @return always null
     */
    override fun <T : PlayerControl> getControl(klass: KClass<*>): T? {
        return null
    }

    /**
     * @return a valid status reading from the embedded player
     */
    override val status: PlayerStatus get() {
        val asset = this.asset!!

        TODO()
    }

    override val date: Date?
        get() = null

    /**
     * set the scaling mode
     *
     * @param mode scaling mode
     */
    override fun setResizeMode(mode: Player.MediaResizeMode) {

        // The keep-aspect modes all map to box. The string is sent as an app private
        // command, so the TV input decides what each mode does.
        val tunerMode = when (mode) {
            MediaResizeMode.AUTO, MediaResizeMode.FIT -> "box"
            MediaResizeMode.ORIGINAL, MediaResizeMode.RESIZE_MODE_BOX -> "box"
            MediaResizeMode.RESIZE_MODE_PILLARBOX -> "box"
            MediaResizeMode.ZOOM, MediaResizeMode.RESIZE_MODE_ZOOM -> "zoom"
            MediaResizeMode.FILL -> "fill"
        }
        PlayerLogger.log(TAG, "Setting aspect ratio conversion: $tunerMode")
        val params = Bundle()
        params.putString("mode", tunerMode)
        tvView.sendAppPrivateCommand("setResizeMode", params)
    }

    /**
     * @return the current video size in pixels (<x,y>), 0 if not available or no video at all
     */
    override val videoSize: Pair<Int, Int> get() {
        // Always 0 to 0 and never null, whatever is playing.
        return 0 to 0
    }

    /**
     * Volume is ignored here. The stream is muted only by disabling audio.
     */
    fun setVolume(volume: Float) {
    }

    override fun setPlaying(playing: Float) = setVolume(playing)

    override fun getPlaybackRate(): Float = getSpeed()

    override val isMuted: Boolean
        get() = !isTrackEnabled(TrackType.AUDIO)

    /**
     * @param type track type
     * @return true if such renderer is enabled, false otherwise
     */
    override fun isTrackEnabled(type: TrackType): Boolean {
        return trackEnabled[type] ?: false
    }

    /**
     * Control if a renderer has to generate output or not
     *
     * @param type     renderer type
     * @param enabled False will stop any media flow to that renderer
     */
    override fun enableTrack(type: TrackType, enabled: Boolean) {
        PlayerLogger.log(TAG, "setting renderer $type: $enabled")
        // Before STARTED the flag is only stored, and start then overwrites all three types.
        if (state != Player.State.STARTED) {
            // Only remembered while the player is not started
            trackEnabled[type] = enabled
            return
        }
        when (type) {
            TrackType.AUDIO -> {
                val params1 = Bundle()
                params1.putBoolean("enabled", enabled)
                tvView.sendAppPrivateCommand("setAudioEnabled",
                        params1)

                // Disabling mutes the stream. Enabling restores full stream volume.
                tvView.setStreamVolume(if (enabled) 1f else 0f)
            }
            TrackType.VIDEO -> {
                val params = Bundle()
                params.putBoolean("enabled", enabled)
                tvView.sendAppPrivateCommand("setVideoEnabled",
                        params)
            }
            // Subtitles use the caption switch rather than a private command.
            TrackType.SUBTITLE -> tvView.setCaptionEnabled(enabled)
            else -> throw IllegalArgumentException("Invalid renderer type $type")
        }
        // The flag is stored after the command is sent, so an unsupported type throws and leaves
        // the map unchanged.
        trackEnabled[type] = enabled
    }

    /**
     * The current playback speed.
     *
     * This is the factor by which the player will advance through the track's timeline,
     * relative to real time in wall-clock time.
     *
     */
    fun getSpeed(): Float = 1.0f

    /**
     * Indicates if the signal received from the source is good or not
     *
     */
    override val signalStatus: Player.SignalStatus
        get() = Player.SignalStatus(Player.SignalStatus.Status.IDLE, Player.SignalStatus.Reason.UNKNOWN, 0, null)

    /**
     * No track information is available, the list is always empty.
     */
    override val tracks: List<Player.Track>
        get() = listOf<Player.Track>()

    override fun selectTrack(type: TrackType, track: String?) {
        PlayerLogger.log(TAG, "selecting track $type: $track")
        // Types other than audio, video and subtitles map to -1 and are ignored without calling
        // the TvView.
        val trackType = when (type) {
            TrackType.AUDIO -> TvTrackInfo.TYPE_AUDIO
            TrackType.VIDEO -> TvTrackInfo.TYPE_VIDEO
            TrackType.SUBTITLE -> TvTrackInfo.TYPE_SUBTITLE
            else -> -1
        }
        trackType.takeIf { it != -1 }?.let { tvView.selectTrack(it, track) }
    }

    override fun getSelectedTrackId(type: TrackType): String? {
        val trackType = when (type) {
            TrackType.AUDIO -> TvTrackInfo.TYPE_AUDIO
            TrackType.VIDEO -> TvTrackInfo.TYPE_VIDEO
            TrackType.SUBTITLE -> TvTrackInfo.TYPE_SUBTITLE
            else -> -1
        }
        // A type mapped to -1 returns null.
        return trackType.takeIf { it != -1 }?.let { tvView.getSelectedTrack(it) }
    }

    /**
     * Add a listener for Player events
     *
     * @param listener Listener for Player events
     */
    override fun addListener(listener: Player.Listener) {
        listeners.add(listener)
    }

    /**
     * Remove a listener for Player events
     *
     * @param listener Listener for Player events
     */
    override fun removeListener(listener: Player.Listener) {
        listeners.remove(listener)
    }

    private fun setState(newState: Player.State) {
        val currentState = state
        if (currentState != newState) {
            state = newState
            PlayerLogger.log(TAG, "switching the player state ${currentState.name} to ${newState.name}")
            // Listeners run synchronously on the calling thread after state is updated, so
            // getState inside onStateChanged already returns newState.
            listeners.forEach { it.onStateChanged(currentState, newState) }
        }
    }

    companion object {
        private val TAG = TifPlayer::class.java.simpleName

        /**
         * These names are used only for logging. The raw codes from 100 up are not TvInputManager
         * constants, and a code missing from the map logs as null.
         */
        val videoUnavailableReasons: Map<Int, String> = mapOf(
            TvInputManager.VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY to "VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY",
            TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING to "VIDEO_UNAVAILABLE_REASON_BUFFERING",
            TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING to "VIDEO_UNAVAILABLE_REASON_TUNING",
            TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL to "VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL",
            TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN to "VIDEO_UNAVAILABLE_REASON_UNKNOWN",
            100 to "VIDEO_UNAVAILABLE_REASON_CA_DENIED",
            200 to "VIDEO_UNAVAILABLE_REASON_VIDEO_ONLY",
            300 to "VIDEO_UNAVAILABLE_WEAK_SIGNAL_FREQUENCY_LOCK_FAILED",
            301 to "VIDEO_UNAVAILABLE_WEAK_SIGNAL_PAT_TIMEOUT",
            302 to "VIDEO_UNAVAILABLE_WEAK_SIGNAL_PMT_TIMEOUT",
            303 to "VIDEO_UNAVAILABLE_WEAK_SIGNAL_PMT_PROGRAM_NOT_FOUND",
            304 to "VIDEO_UNAVAILABLE_WEAK_SIGNAL_PMT_INVALID_DATA",
            305 to "VIDEO_UNAVAILABLE_WEAK_SIGNAL_NO_AUDIO_VIDEO_AVAILABLE",
            901 to "VIDEO_UNAVAILABLE_REASON_INIT_ERROR",
            1000 to "VIDEO_UNAVAILABLE_REASON_CRASH_ERROR")
    }
}
