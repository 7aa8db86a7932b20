/*
 * Hosts a player fragment inside a container view of the parent activity and drives it as a mini
 * player. Playback requests go through initPlayer, which either acts on the current fragment view
 * at once or adds a new fragment wired to a freshly built presenter, then runs the latest request
 * once that fragment reaches RESUMED. The presenter is taken from the view and cached, and this
 * object registers itself as its listener, so player events reach the close and state-changed
 * callbacks. pause tears it all down by detaching the listener, cancelling the pending add,
 * removing the fragment and clearing view and presenter, so the next request starts over.
 */
package tv.mirada.iris.android.androidcomponents.player

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.mirada.iris.android.UIPublisherImpl
import tv.mirada.iris.android.androidcomponents.utility.ProvisioningHelper
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DefaultConfigurationService
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.LicenseURLProviderDelegate
import tv.mirada.iris.android.player.TracksManager
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.IrisConfigurationUseCase
import tv.mirada.iris.domain.GenericServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.playback.CheckChannelSubscribedUseCase
import tv.mirada.iris.domain.playback.CheckProvisioningOnDrmErrorUseCase
import tv.mirada.iris.domain.playback.CheckVipUserUseCase
import tv.mirada.iris.domain.playback.ProvisioningUseCase
import tv.mirada.iris.domain.playback.StreamingPlayableUseCase
import tv.mirada.iris.presenters.EpgCacheService
import tv.mirada.iris.presenters.EventsMonitorUseCase
import tv.mirada.iris.uiframework.GetCurrentEventUseCase
import tv.mirada.iris.uiframework.player.PlayerTracksPreferences
import tv.mirada.iris.uiframework.view.MiniPlayerView

class MiniPlayerViewHandheld(
    private val parent: FragmentActivity,
    private val containerId: Int
) : MiniPlayerView, BasicPlayerUIContract.Listener {

    /**
     * Fragment acting as the player view; set when a fragment under fragmentTag is found or
     * resumes, and cleared by pause.
     */
    private var view: BasicPlayerUIContract.View? = null
    /**
     * Cached presenter taken from view by getPresenter; null whenever view is null or pause has
     * run.
     */
    private var presenter: BasicPlayerUIContract.Presenter? = null
    /**
     * Lifecycle scope of the player fragment; stays null until a fragment is adopted, so the use
     * case below falls back to the activity scope.
     */
    private var scope: CoroutineScope? = null
    /**
     * True from a request in initPlayer until the fragment resumes or pause runs; both resume
     * handlers check it, so a request's action runs at most once.
     */
    private var playerPending = false
    /**
     * Coroutine that adds the fragment once the parent is resumed; cancelled by a newer request,
     * by the fragment resuming, or by pause.
     */
    private var initJob: Job? = null
    /**
     * Only the latest request is kept: a second initPlayer call before the fragment resumes
     * overwrites the first action.
     */
    private var pendingAction: () -> Unit = {}
    var closeListener: () -> Unit = {}
    var stateChangedListener: (Boolean) -> Unit = {}
    /**
     * Picks the resize mode applied in onErrorOccurred: pillarbox when true, zoom when false.
     */
    private var pillarbox = true

    /**
     * The generated id makes the tag unique per instance, so two mini players in one activity
     * never find each other's fragment.
     */
    private val fragmentTag = "MINI_PLAYER_VIEW" + View.generateViewId()

    /**
     * Audio state wanted for live playback: hide clears it, stop sets it, and showPlayer applies
     * it when video is turned back on.
     */
    private var audioEnabled = true

    private val epgCache = lazy { EpgCacheService() }
    private val getCurrentEventUseCase by lazy {
        // Lazy, so the scope is captured on first access; before a fragment is adopted that is the
        // activity's lifecycleScope, and it is never swapped afterwards.
        val mainScope = this.scope ?: parent.lifecycleScope

        GetCurrentEventUseCase(
            mainScope,
            Assemblers.systemCurrentTime,
            epgCache.value,
            UseCaseAssembler.getEpgEventsUseCase(),
            EventsMonitorUseCase(
                GenericServiceListenerRegistrationUseCase(AndroidIrisInterface.services)
            )
        )
    }

    override fun setOnCloseListener(onClose: () -> Unit) {
        closeListener = onClose
    }

    /**
     * Toggles fullscreen and hides the container when enabled, then pause tears the player down.
     */
    override fun setExpanded(enabled: Boolean) {
        getPresenter()?.toggleFullscreen()
        if (enabled) {
            parent.findViewById<View?>(containerId)?.visibility = View.INVISIBLE
        }
        pause()
        getPresenter()?.addListener(null)
        getPresenter()?.hidePlayerControls()
    }

    override fun collapse() {
        parent.findViewById<View?>(containerId)?.visibility = View.VISIBLE
    }

    /**
     * startTime is cut to Int by toInt, which keeps only the low 32 bits, so values above
     * Int.MAX_VALUE wrap around. The dvr flag decides whether the audio track is enabled, and cc
     * false clears the subtitle selection.
     */
    override fun playContent(playable: Playable, expand: Boolean, dvr: Boolean, cc: Boolean, startTime: Long) {
        initPlayer {
            val presenter = getPresenter()
            presenter?.apply {
                hideControls()
                toggleFullscreen()
                setContentType(BasicPlayerUIContract.PlayerContentType.EXTENDED_INFO_TRAILER)
                startPlayback(playable, startTime.toInt())
                setTrackEnabled(Player.TrackType.AUDIO, dvr)

                if (!cc) {
                    selectTrack(playable, Player.TrackType.SUBTITLE, null)
                }
                // collapse makes the container visible, so expand shows the player as soon as
                // playback starts.
                if (expand) {
                    this@MiniPlayerViewHandheld.collapse()
                }
            }
        }
    }

    /**
     * These Listener callbacks report buffering and play as true and a fullscreen toggle as false;
     * pause and stop report nothing.
     */
    override fun onBufferingChanged() {
        stateChangedListener.invoke(true)
    }

    override fun setOnStateChangedListener(listener: (isPlaying: Boolean) -> Unit) {
        stateChangedListener = listener
    }

    /**
     * The content type is set to LIVE before playback, so showPlayer and setMuted later take their
     * LIVE branch for this content.
     */
    override fun playChannel(channel: Channel, enableMute: Boolean, cc: Boolean) {
        initPlayer {
            val presenter = getPresenter()
            presenter?.apply {
                hideControls()
                toggleFullscreen()
                setCurrentChannel(channel)
                var audioLanguage: String? = null
                setContentType(BasicPlayerUIContract.PlayerContentType.LIVE)
                if (audioLanguage != null) {
                    selectTrack(channel.playable, Player.TrackType.AUDIO, audioLanguage)
                }
                playItem(channel.playable)
                setTrackEnabled(Player.TrackType.AUDIO, enableMute)

                if (!cc) {
                    var subtitleLanguage: String? = null
                    if (subtitleLanguage != null && subtitleLanguage != "DISABLED") {
                        selectTrack(channel.playable, Player.TrackType.SUBTITLE, subtitleLanguage)
                    } else {
                        selectTrack(channel.playable, Player.TrackType.SUBTITLE, null)
                    }
                }
            }
        }
    }

    override fun onFullscreenToggled() {
        stateChangedListener.invoke(false)
    }

    override fun onVolumeChanged(level: Float?) {
    }

    /**
     * The resize mode is set before closeListener runs, so it is already in place if the presenter
     * is used again.
     */
    override fun onErrorOccurred() {
        val presenter = getPresenter()
        val resizeMode = if (pillarbox) {
            Player.MediaResizeMode.RESIZE_MODE_PILLARBOX
        } else {
            Player.MediaResizeMode.RESIZE_MODE_ZOOM
        }
        presenter?.setResizeMode(resizeMode)
        closeListener.invoke()
    }

    /**
     * For live content this turns video back on and restores audio from audioEnabled; other
     * content gets its controls shown. In both cases the container becomes visible.
     */
    override fun showPlayer() {
        getPresenter()?.apply {
            when (getContentType()) {
                BasicPlayerUIContract.PlayerContentType.LIVE -> {
                    setTrackEnabled(Player.TrackType.VIDEO, true)
                    setTrackEnabled(Player.TrackType.AUDIO, audioEnabled)
                }
                else -> showControls()
            }
        }
        collapse()
    }

    /**
     * For live content both tracks are switched off; other content is restarted. The container is
     * hidden only when mute is true.
     */
    override fun setMuted(mute: Boolean) {
        getPresenter()?.apply {
            when (getContentType()) {
                BasicPlayerUIContract.PlayerContentType.LIVE -> {
                    setTrackEnabled(Player.TrackType.VIDEO, false)
                    setTrackEnabled(Player.TrackType.AUDIO, false)
                }
                else -> restartPlayback()
            }
        }
        if (mute) {
            parent.findViewById<View?>(containerId)?.visibility = View.INVISIBLE
        }
    }

    override fun getDimensions(): Pair<Int, Int> {
        // Returns (0, 0) while there is no player view.
        return getPresenter()?.getMediaSizeInfo() ?: Pair(0, 0)
    }

    override fun onPlayPressed() {
        stateChangedListener.invoke(true)
    }

    override fun onPausePressed() {}

    override fun onStopped() {}

    override fun hide() {
        // The flag is stored even with no presenter and is applied now only if a video track
        // exists; otherwise showPlayer applies it later.
        audioEnabled = false
        getPresenter()?.apply {
            if (hasTrack(Player.TrackType.VIDEO)) {
                setTrackEnabled(Player.TrackType.AUDIO, audioEnabled)
            }
        }
    }

    override fun stop() {
        audioEnabled = true
        getPresenter()?.apply {
            if (hasTrack(Player.TrackType.VIDEO)) {
                setTrackEnabled(Player.TrackType.AUDIO, audioEnabled)
            }
        }
    }

    override fun getPosition(): Long? {
        return getPresenter()?.getPosition()
    }

    override fun pause() {
        // The listener is detached and fullscreen toggled while the presenter is still reachable,
        // before it is dropped below.
        getPresenter()?.run {
            addListener(null)
            toggleFullscreen()
        }
        // Clearing the flag and cancelling initJob keeps a fragment that has not resumed yet from
        // being added or running the pending action.
        playerPending = false
        initJob?.cancel()
        presenter = null
        view?.pausePlayer()
        parent.supportFragmentManager.findFragmentByTag(fragmentTag)?.let {
            parent.supportFragmentManager.beginTransaction().run {
                remove(it)
                commit()
            }
        }
        view = null
    }

    private fun getPresenter(): BasicPlayerUIContract.Presenter? {
        // Registers this object as listener only when a presenter is fetched fresh, so a cached
        // presenter is not registered twice.
        if (presenter == null) {
            presenter = (view?.getPresenter())
            presenter?.addListener(this)
        }
        return presenter
    }

    // Runs the action right away when the player view exists; otherwise creates the player
    // fragment and runs the latest action asked for once that fragment is resumed.
    private fun initPlayer(function: () -> Unit) {
        if (view != null) {
            function()
        } else {
            playerPending = true
            pendingAction = function
            when (val fragment = parent.supportFragmentManager.findFragmentByTag(fragmentTag)) {
                is BasicPlayerUIContract.View -> {
                    view = fragment
                    scope = fragment.lifecycleScope
                }
                else -> {
                    // Builds a new fragment and its presenter from the application and global
                    // assemblers; the fragment is not attached until the job below adds it.
                    val assembler = ApplicationActivity.applicationAssembler
                    val f = MinimalPlayerUIFragment()
                    val provisioningHelper = ProvisioningHelper(assembler.handler, f)
                    f.presenter = BasicPlayerUIPresenter(
                        f,
                        Assemblers.resourceManager!!,
                        2,
                        TracksManager(
                            PlayerTracksPreferences(
                                UseCaseAssembler.activeProfileUseCase()
                            )
                        ),
                        ProvisioningUseCase(assembler.executor, provisioningHelper),
                        StreamingPlayableUseCase(assembler.executor),
                        CheckVipUserUseCase(),
                        CheckProvisioningOnDrmErrorUseCase(provisioningHelper),
                        Assemblers.secondaryTasksService,
                        UIPublisherImpl(),
                        UseCaseAssembler.playbackConcurrencyUseCase(),
                        AndroidIrisInterface.parentalControl,
                        assembler.antiMirroringGuard(),
                        IrisConfigurationUseCase.dynamicConfigurationService(),
                        DefaultConfigurationService(5),
                        LicenseURLProviderDelegate(
                            AndroidIrisInterface.playableService(),
                            MasterTokenProviderImpl(Assemblers.getDataDeobfuscator())
                        ),
                        Assemblers.getNetworkMonitor()
                    ).apply {
                        checkChannelSubscribedUseCase = CheckChannelSubscribedUseCase()
                    }

                    // repeatOnLifecycle reruns this block each time the fragment is resumed, but
                    // playerPending limits it to once per request. The add job is cancelled here
                    // because the fragment is already attached.
                    f.lifecycleScope.launch {
                        f.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                            if (playerPending) {
                                playerPending = false
                                initJob?.cancel()
                                view = f
                                scope = f.lifecycleScope
                                pendingAction()
                            }
                        }
                    }

                    // The fragment is added only while the parent is resumed, and only if it is
                    // still wanted and not added yet. This guard stops a second add when the
                    // parent resumes again. An earlier request's add, not yet made, gives way to
                    // this one.
                    initJob?.cancel()
                    initJob = parent.lifecycleScope.launch {
                        parent.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                            if (playerPending && view == null && parent.supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
                                parent.supportFragmentManager.run {
                                    beginTransaction().run {
                                        add(containerId, f, fragmentTag)
                                        // commitAllowingStateLoss lets the add go ahead even after
                                        // the activity has saved its state, instead of throwing;
                                        // the add can then be lost if that state is restored.
                                        commitAllowingStateLoss()
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    companion object

}
