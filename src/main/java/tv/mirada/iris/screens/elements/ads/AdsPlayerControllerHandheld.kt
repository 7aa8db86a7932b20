/*
 * Plays or preloads streaming ad content on a player obtained from the resource manager and shows
 * it in a given layout. setup must run first: it clears any earlier session, registers for
 * resource events and requests the player, and onAcquired then stores the player and calls the
 * ready callback. preload and play both go through startPlayer. startPlayer keeps the current
 * stream when it is already started on the same URL. It either seeks and resumes at once or defers
 * that until the player is STARTED with an OK signal. Player events recompute a simpler State, and
 * each change is posted on the main thread to the result callback.
 */
package tv.mirada.iris.screens.elements.ads

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout

import java.lang.ref.WeakReference

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidcomponents.player.PlayerModelAdapter
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.PlayerResource
import tv.mirada.iris.android.player.PlayerResourceRequest
import tv.mirada.iris.android.player.model.StreamingPlayerAsset
import tv.mirada.iris.android.utilities.resourcemanager.IResourceRequest
import tv.mirada.iris.android.utilities.resourcemanager.ResourceManager
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.uiframework.components.ads.AdsPlayerController
import tv.mirada.iris.uiframework.components.ads.AdsPlayerController.State
import tv.mirada.iris.uiframework.player.PlayerTracksPreferences

class AdsPlayerControllerHandheld: AdsPlayerController, IResourceRequest.Listener, Player.Listener {

	private val resourceManager: ResourceManager = Assemblers.resourceManager
	private val resourceRequest = PlayerResourceRequest(2, 2)
	private var player: Player? = null
	/**
	 * Null before setup and after release, so any state change posted in that window is dropped.
	 */
	private var resultCallback: ((State, State) -> Unit)? = null
	private var playerReadyCallback: () -> Unit = {}
	private var layoutRef: WeakReference<FrameLayout>? = null
	private var usePillarbox: Boolean = false
	private var state: State = State.IDLE
	private val mainHandler: Handler = Handler(Looper.getMainLooper())
	private val tracksPreferences: PlayerTracksPreferences = PlayerTracksPreferences(
		Assemblers.basicPlayerAssembler.getUseCaseAssembler().activeProfileUseCase()
	)

	/**
	 * One-shot action that computeState runs the first time the player is STARTED with an OK
	 * signal; startPlayer stores a deferred seek-and-resume here when the stream is not ready yet.
	 */
	private var pendingAction: () -> Unit = {}


	override fun onShow() {

	}

	override fun preload(playable: Playable, position: Long) {
		(playable as? StreamingPlayable)?.let {
			startPlayer(it, position, true)
		}
	}

	/**
	 * Returns -1 while no player has been acquired.
	 */
	override fun currentPosition(): Long =
		player?.let { it.position } ?: -1

	override fun play(playable: Playable, position: Long) {
		(playable as? StreamingPlayable)?.let {
			startPlayer(it, position, false)
		}
	}

	override fun onHide() {

	}

	override fun onFocus() {

	}

	override fun setup(playerReadyCallback: () -> Unit, resultCallback: (State, State) -> Unit, layout: FrameLayout, usePillarbox: Boolean) {
		release()

		this.resultCallback = resultCallback
		resourceRequest.listeners.add(this)
		this.playerReadyCallback = playerReadyCallback
		this.usePillarbox = usePillarbox
		layoutRef = WeakReference(layout)

		resourceManager.acquire(resourceRequest)
	}

	/**
	 * Also true when the resource is not acquired; note that WAITING counts as idle here while
	 * isPlaying also counts it as playing.
	 */
	override fun isIdle(): Boolean =
		resourceRequest.status != IResourceRequest.Status.ACQUIRED || (
				listOf(State.IDLE, State.WAITING).contains(state)
				)

	override fun loadChannelBanner(channel: String, callback: (String?) -> Unit) {
		Logger.debug("AdsPlayerController", "Channel Banners are not supported yet")
	}

	override fun isPlaying() = resourceRequest.status == IResourceRequest.Status.ACQUIRED
			&& listOf(State.PLAYING, State.WAITING, State.BUFFERING).contains(state)

	override fun isReady() = player != null

	override fun onAcquired() {
		// Expects the acquired resource to be a PlayerResource; any other type makes the cast
		// throw.
		player = (resourceRequest.resource as PlayerResource).player
		playerReadyCallback()
	}

	override fun canPlay(playable: Playable): Boolean {
		return true
	}

	override fun onStateChanged(oldState: Player.State, newState: Player.State) {
		updateState(computeState())
	}

	/**
	 * True when not playing or when the rate is anything other than 1, so a missing player also
	 * reports paused.
	 */
	override fun isPaused() = !(isPlaying() && player?.getPlaybackRate() == 1F)

	override fun aspectRatio(): Float {
		player?.videoSize?.let {
			// Width over height, e.g. 1920x1080 gives about 1.78.
			return it.first.toFloat() / it.second
		}

		return -1F
	}

	override fun onTrackSelected(type: Player.TrackType, s: String?) {
	}

	override fun onReleased() {
		// The resource manager took the player back, so local references are dropped.
		releasePlayer()
	}

	override fun onSignalStatusChanged(oldStatus: Player.SignalStatus, newStatus: Player.SignalStatus) {
		updateState(computeState())
	}

	override fun pause() {
		player?.setPlaying(0F)
	}

	override fun onPlaybackCompleted() {
	}

	override fun isSupported(s: String): Boolean {
		return true
	}

	/**
	 * setup also calls this, so a repeated setup does not leave a second listener registration; a
	 * CLOSED request is not released again.
	 */
	override fun release() {
		releasePlayer()
		if (resourceRequest.status != IResourceRequest.Status.CLOSED) {
			resourceManager.release(resourceRequest)
		}
		resourceRequest.listeners.remove(this)
		resultCallback = null
	}

	override fun resume() {
		player?.setPlaying(1F)
	}

	override fun onTracksChanged(tracks: List<Player.Track>) {
		for (track in tracks) {
			// Selects a track when the preferred value starts with the track language, ignoring
			// case, e.g. preference "spa-MX" matches language "spa"; a null preference leaves the
			// track alone.
			tracksPreferences.getPreferredTrack(track.type)?.startsWith(track.language, true)?.let {
				if (it) {
					player?.selectTrack(track.type, track.id)
				}
			}
		}
	}

	override fun stop() {
		if (listOf(Player.State.STARTED, Player.State.ENDED).contains(player?.state)) {
			player?.stop()
		}
	}

	override fun onSeekCompleted() {
	}

	private fun releasePlayer() {
		player?.let {
			it.removeListener(this)
			it.detachView()

			// Stop the video if it is playing
			if (it.state == Player.State.STARTED || it.state == Player.State.ENDED) {
				it.stop()
			}

			// If we are in Ready we need to release player
			if (it.state == Player.State.READY) {
				it.release()
			}
			// Runs in every state, after any stop or release.
			it.clearAsset()

			player = null
		}
	}

	/**
	 * Besides mapping the state, this may run and clear pendingAction.
	 */
	private fun computeState() = player?.let {
		if (it.state == Player.State.STARTED && it.signalStatus.status == Player.SignalStatus.Status.OK) {
			// The pending action runs only once, so it is cleared before being invoked
			val action = pendingAction
			pendingAction = {}
			action()
		}

		// STARTED is split by signal: IDLE signal gives BUFFERING, buffering at rate 0 gives
		// WAITING, buffering otherwise BUFFERING, OK at rate 0 WAITING, OK otherwise PLAYING; any
		// other STARTED case is ERROR.
		when (it.state) {
			Player.State.ENDED -> State.ENDED
			Player.State.STARTED -> when {
				it.signalStatus.status == Player.SignalStatus.Status.IDLE -> State.BUFFERING
				it.signalStatus.reason == Player.SignalStatus.Reason.BUFFERING && it.getPlaybackRate() == 0F -> State.WAITING
				it.signalStatus.reason == Player.SignalStatus.Reason.BUFFERING -> State.BUFFERING
				it.signalStatus.status == Player.SignalStatus.Status.OK && it.getPlaybackRate() == 0F -> State.WAITING
				it.signalStatus.status == Player.SignalStatus.Status.OK -> State.PLAYING
				else -> State.ERROR
			}
			else -> State.IDLE
		}

	} ?: State.IDLE

	private fun updateState(newState: State) {
		val oldState = state

		if (oldState != newState) {
			state = newState
			// State is set at once but the callback is posted with the captured pair, so listeners
			// get each transition in order on the main thread.
			mainHandler.post { resultCallback?.invoke(oldState, newState) }
		}
	}

	private fun seekAndResume(position: Long) {
		// A position of 0 or less plays from the current point without seeking.
		if (position > 0) {
			player?.seek(position)
		}
		player?.setPlaying(1F)

		updateState(computeState())
	}
	private fun startPlayer(playable: StreamingPlayable, position: Long, paused: Boolean) {
		// Drops any state notifications still queued from the previous start.
		mainHandler.removeCallbacksAndMessages(null)
		// Does nothing until onAcquired has supplied a player.
		player?.let {
			it.enableTrack(Player.TrackType.AUDIO, true)
			it.removeListener(this)
			it.enableTrack(Player.TrackType.AUDIO, true)

			// A new asset is loaded only when the URL differs or the player is not STARTED;
			// otherwise only the view and listener are reattached.
			val startAnew = ((it.asset as? StreamingPlayerAsset)?.url != playable.url
					|| it.state != Player.State.STARTED)

			if (startAnew) {
				it.setAsset(PlayerModelAdapter.toStreamingPlayerAsset(playable)!!)
				it.init()
				it.setResizeMode(
					if (usePillarbox)
						Player.MediaResizeMode.RESIZE_MODE_PILLARBOX
					else
						Player.MediaResizeMode.RESIZE_MODE_ZOOM
				)

				it.enableTrack(Player.TrackType.SUBTITLE, false)
				it.start()
				// Started at rate 0 so nothing advances until seekAndResume or resume.
				it.setPlaying(0F)
			}

			// Pillarbox keeps full height and lets width follow the video; otherwise the view
			// fills the layout.
			val layoutParams = if (usePillarbox)
				ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				)
			else
				ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				)

			it.attachView(layoutRef?.get() as ViewGroup, layoutParams)

			it.addListener(this)

			updateState(computeState())

			// If the stream is already ready, any older deferred action is dropped and the request
			// is handled now; otherwise it waits for computeState.
			if (player?.state == Player.State.STARTED
				&& player?.signalStatus?.status == Player.SignalStatus.Status.OK
			) {
				pendingAction = {}

				if (!paused) {
					seekAndResume(position)
				} else {
					it.setPlaying(0F)
				}

			} else {
				if (!paused) {
					pendingAction = { seekAndResume(position) }
				} else {
					it.setPlaying(0F)
				}
			}
		}
	}
}
