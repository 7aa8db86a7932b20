/*
 * Hosts the player screen. It builds a BasicPlayerUIFragment and its presenter from the
 * application's use cases and adds it as a child fragment. It wires the on-screen controls
 * (play/pause, cast, language, volume) and keeps them in step with system volume, cast state and
 * picture-in-picture mode. Setup runs once per view, in onCreateView while rootView is null:
 * createRootView supplies the layout, initViews looks up the controls, and then the hide timer is
 * created and started. Most UI work is posted to mainHandler through runOnPlayerReady,
 * runOnViewLifecycle or delayed PlayerActionRunnable instances, and these callbacks share
 * controlsLocked, autoHideEnabled and volumeLevel with the companion helpers and the inner
 * observer. Lifecycle methods pair their registrations: the settings observer and the cast
 * listener are added on creation or resume and removed in onPause, and the picture-in-picture
 * receiver lives from entering that mode until leaving it or onDestroy.
 */
package tv.mirada.iris.android.androidcomponents.player

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Rational
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastState

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

import tv.mirada.iris.android.UIPublisherImpl
import tv.mirada.iris.android.androidcomponents.common.LanguagePopupDialog
import tv.mirada.iris.android.androidcomponents.common.ResumableFragment
import tv.mirada.iris.android.androidcomponents.navigation.NavigationAttribute
import tv.mirada.iris.android.androidcomponents.navigation.NavigationScreen
import tv.mirada.iris.android.androidcomponents.navigation.NavigationSection
import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack
import tv.mirada.iris.android.androidcomponents.utility.CastContentHelper
import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper
import tv.mirada.iris.android.androidcomponents.utility.ProvisioningHelper
import tv.mirada.iris.android.androidcomponents.utility.UIHelper
import tv.mirada.iris.android.androidcomponents.utility.UIRunnable
import tv.mirada.iris.android.androidcomponents.utility.addLayoutListener
import tv.mirada.iris.android.androidcomponents.utility.showErrorPopup
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DefaultConfigurationService
import tv.mirada.iris.android.cast.CastReceiverProxy
import tv.mirada.iris.android.cast.CastReceiverProxyProvider
import tv.mirada.iris.android.cast.ChromecastHelper
import tv.mirada.iris.android.cast.ExpandedControlLauncher
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.LicenseURLProviderDelegate
import tv.mirada.iris.android.player.TracksManager
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.IrisConfigurationUseCase
import tv.mirada.iris.domain.playback.CheckChannelSubscribedUseCase
import tv.mirada.iris.domain.playback.CheckProvisioningOnDrmErrorUseCase
import tv.mirada.iris.domain.playback.CheckVipUserUseCase
import tv.mirada.iris.domain.playback.ProvisioningUseCase
import tv.mirada.iris.domain.playback.StreamingPlayableUseCase
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.player.PlayerTracksPreferences
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setViewVisibility

import unnamed.BooleanCallback
import unnamed.BooleanResultCallback
import unnamed.ByteSource
import unnamed.FragmentLayoutListener
import unnamed.GestureTouchListener
import unnamed.PlayerActionRunnable
import unnamed.PlayerClickListener
import unnamed.PlayerEventRunnable
import unnamed.PresenterIndexedRunnable

/**
 * UI Fragment that handles all the player fragments wrapping it.
 */
open class PlayerUIFragment : ResumableFragment(), PlayerUIContract.View, CastReceiverProxy.CastReceiverProxyListener, ApplicationActivity.OnUserLeaveHintListener {

    /**
     * Layout returned by createRootView. It is null until the first onCreateView and again after
     * onDestroyView, which is what makes onCreateView rebuild everything; findViewByIdSafe
     * searches only inside it and returns null while it is null.
     */
    protected var rootView: RelativeLayout? = null
    /**
     * Container that setControlsVisible and animateControls fade. Its VISIBLE or INVISIBLE state
     * is also the test setControlsVisible uses to skip repeated calls.
     */
    var controlsLayout: ViewGroup? = null
    protected var playPauseButton: Button? = null
    protected var sendToTvButton: Button? = null
    protected var volumeSeekBar: SeekBar? = null
    protected var confirmDialog: AlertDialog? = null
    @JvmField
    protected var currentTimeView: TextView? = null
    @JvmField
    protected var durationView: TextView? = null
    /**
     * Presenter for these controls. onStart, showBuffering, pausePlayback and showControls (when a
     * cast button exists) use it with !!, so subclasses must set it before those run.
     */
    open var presenter: PlayerUIContract.Presenter? = null


    @JvmField
    var controlsVisibilityListener: OnControlsVisibilityChangedListener? = null

    protected var expiredListener: OnExpiredListener? = null
    /**
     * When this is null, showOverlay and showInfo answer false right away.
     */
    protected var continuityHelper: PlaybackContinuityHelper? = null

    @JvmField
    protected var progressBarContainer: RelativeLayout? = null
    /**
     * Child fragment that renders the video. It is set in onCreateView, added to
     * childFragmentManager there and removed in onDestroyView.
     */
    lateinit var basicPlayerFragment: BasicPlayerUIFragment
    /**
     * scheduleHideControls posts this with a 5000 ms delay. It is created in onCreateView only
     * after initViews, so nothing reached from initViews may schedule hiding.
     */
    @JvmField
    var hideControlsRunnable: PlayerActionRunnable? = null

    /**
     * Created in initProgressContainer. showPlaybackUi, showPlaybackError, onPause and onStop
     * dereference it with !!, so initViews must run first, and an override of
     * initProgressContainer must call super.
     */
    private var progressUpdateRunnable: PlayerActionRunnable? = null

    protected var startOverRunnable: PresenterIndexedRunnable? = null
    protected var languageButton: Button? = null
    /**
     * Last known STREAM_MUSIC volume index, stored as a Float and read back with toInt. initViews
     * and SettingsContentObserver write it, and applyVolume reads it.
     */
    @JvmField
    protected var volumeLevel: Float = 0.toFloat()

    private lateinit var audioManager: AudioManager
    private lateinit var settingsObserver: SettingsContentObserver
    private var playerListener: PlayerListener? = null
    /**
     * Bound to the main looper and created again on every onCreateView call.
     */
    lateinit var mainHandler: Handler
    /**
     * Also bound to the main looper. Here it is only used to cancel startOverRunnable in onPause.
     */
    protected lateinit var backgroundHandler: Handler
    /**
     * setControlsVisible(true) shows the controls only while this is true. showEndScreen sets it
     * outside picture-in-picture, and hideTrackSelection clears it except for live content on
     * tablets.
     */
    protected var controlsLocked: Boolean = false
    /**
     * Set back to true by resumeControlsAutoHide and applyLanguageSelection.
     */
    protected var autoHideEnabled: Boolean = true
    var isControlsPinned: Boolean = false
    protected var resizeMode: Player.MediaResizeMode = Player.MediaResizeMode.RESIZE_MODE_PILLARBOX
    /**
     * One builder is reused for every picture-in-picture call. The 16:9 ratio set in
     * enterPictureInPicture therefore stays in the params built later by the action updates, and
     * each setActions call replaces the previous list.
     */
    private val pipParamsBuilder = PictureInPictureParams.Builder()
    /**
     * Receives media_control broadcasts from the picture-in-picture buttons. It is non-null only
     * between entering that mode and either leaving it or onDestroy.
     */
    private var pipReceiver: BroadcastReceiver? = null

    /**
     * Shows or hides the controls layout with a 300 ms fade and informs
     * controlsVisibilityListener. Showing happens only while controlsLocked is true, and it also
     * restarts the hide timer and refreshes the cast button; hiding always proceeds. A request
     * that matches the current VISIBLE or INVISIBLE state returns at once, so repeated calls
     * neither re-animate nor re-notify. A GONE layout counts as neither state.
     */
    open fun setControlsVisible(visible: Boolean) {
        if ((visible && controlsLayout?.getVisibility() == View.VISIBLE) ||
            (!visible && controlsLayout?.getVisibility() == View.INVISIBLE)) {
            return
        }

        var fadeAnimation: Animation? = null

        // This is checked after the state test, so a detached fragment gets no animation and no
        // listener call.
        if (!isAdded()) return


        if (visible) {
            if (controlsLocked) {
                scheduleHideControls()
                showControls()
                fadeAnimation = AlphaAnimation(0.0f, 1.0f)
                fadeAnimation.setDuration(300)
                controlsLayout?.visibility = View.VISIBLE
                controlsVisibilityListener?.onControlsShown()
            }
        } else {
            fadeAnimation = AlphaAnimation(1.0f, 0.0f)
            fadeAnimation.setDuration(300)
            controlsLayout?.visibility = View.INVISIBLE
            controlsVisibilityListener?.onControlsHidden()
        }

        // fadeAnimation stays null when showing was refused because the controls are unlocked, so
        // no animation starts in that case.
        if (fadeAnimation != null) {
            controlsLayout?.startAnimation(fadeAnimation)
        }
    }

    open fun showPlayerSettings() {
    }

    override fun resetControls() {
    }

    open fun onStreamRefresh() {
    }

    /**
     * Looks up the play/pause button again, asks the presenter to refresh its icon and attaches
     * click index 0. It is called from rebindControls and on every onResume, so the listener
     * always follows the current view.
     */
    open fun bindPlayPauseButton() {
        playPauseButton = findViewByIdSafe<View>(R.id.media_player_play_pause_button) as Button?

        presenter?.updatePlayPauseIcon()

        playPauseButton?.setOnClickListener(PlayerClickListener(this, 0))
    }

    override fun showParentalPrompt(runnable: Runnable, forced: Boolean) {
    }

    override fun showPlaybackError() {
        // Stops progress updates. progressUpdateRunnable must already exist.
        mainHandler.removeCallbacks(progressUpdateRunnable!!)
    }

    /**
     * Locks the controls so that a later setControlsVisible(true) can show them. It is skipped in
     * picture-in-picture, where the controls stay hidden.
     */
    override fun showEndScreen() {
        if (!isInPictureInPicture) {
            controlsLocked = true
        }
    }

    override fun resumeControlsAutoHide() {
        autoHideEnabled = true
    }

    open fun initProgressContainer() {
        progressBarContainer = findViewByIdSafe<View>(R.id.media_player_progress_bar_container) as RelativeLayout?
        progressUpdateRunnable = PlayerActionRunnable(this, 6)
    }

    /**
     * Looks up and wires every control in rootView. The parent view and the volume container are
     * cast without null checks, so the layout must contain media_player_parent_view and
     * media_player_volume_layout_container. The controls start INVISIBLE unless already locked,
     * and the language button is shown only when the presenter reports selectable tracks.
     */
    open fun initViews() {
        controlsLayout = findViewByIdSafe<View>(R.id.media_player_visibility_layout) as ViewGroup?
        val parentView = findViewByIdSafe<View>(R.id.media_player_parent_view) as RelativeLayout
        // Touches anywhere on the player area go through a GestureDetector driven by
        // PlayerGestureListener.
        parentView.setOnTouchListener(
            GestureTouchListener(GestureDetector(activity, PlayerGestureListener(this)), 0
            )
        )

        if (controlsLayout != null && controlsLocked != true) {
            controlsLayout?.visibility = View.INVISIBLE
        }

        currentTimeView = findViewByIdSafe<View>(R.id.media_player_currenttime) as TextView?
        durationView = findViewByIdSafe<View>(R.id.media_player_duration) as TextView?
        initProgressContainer()

        rebindControls()

        /*
         * VOLUME CONTROL SEEKBAR
         */
        // Set the volume slider to the current system level
        volumeSeekBar = (findViewByIdSafe<View>(R.id.media_player_volume_layout_container) as RelativeLayout)
                .findViewById(R.id.media_player_volume_seekbar)

        // The seek bar range matches the music stream's steps, so progress maps one-to-one to the
        // volume index. For example, a stream with 15 steps gives max 15.
        volumeSeekBar?.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        volumeSeekBar?.progress = volumeLevel.toInt()

        // Writes the level just read back to the system. The flags value is 0, so no FLAG_SHOW_UI
        // is passed.
        applyVolume()

        volumeSeekBar?.setOnSeekBarChangeListener(
            VolumeSeekListener(this)
        )

        // applyLanguageSelection reaches the presenter through playerListener, and playerListener
        // exists only after initViews.
        playerListener = PlayerListener(this)


        /*
        * Chromecast button setup
        */
        sendToTvButton = findViewByIdSafe<View>(R.id.media_player_player_sendtotv_button) as Button?
        if (sendToTvButton != null) {
            // Gives the cast button its first visibility right after it is found.
            showControls()
            sendToTvButton?.setOnClickListener(
                PlayerClickListener(this, 1)
            )
        }

        /*
         * LANGUAGE AND SUBTITLE BUTTON
         */
        languageButton = findViewByIdSafe<View>(R.id.media_player_language_and_subs_button) as Button?
        if (languageButton != null) {
            languageButton?.setOnClickListener(
                PlayerClickListener(this, 2)
            )
            if (presenter?.hasSelectableTracks() == true) {
                languageButton?.setVisibility(View.VISIBLE)
            } else {
                languageButton?.setVisibility(View.GONE)
            }
        }

        /*
         * MEDIA ROUTE BUTTON (CHROMECAST)
         */
        if (ChromecastHelper.isChromecastAvailable()) {
            val button = findViewByIdSafe<View>(R.id.mediaRouteButton) as MediaRouteButton?
                    ?: findViewByIdSafe<View>(R.id.mediaRouteButton) as MediaRouteButton?

            if (button != null) {
                (requireActivity() as ApplicationActivity).setUpMediaRouteButton(button)

                // Registers for cast state changes so that onCastStateChanged runs. onResume
                // registers again, and onPause removes the listener.
                val provider: CastReceiverProxyProvider? = activity as ApplicationActivity?
                if (provider != null && provider.castReceiverProxy != null) {
                    provider.castReceiverProxy.setCastReceiverProxyListener(this)
                }
            }
        }
    }

    /**
     * Asks continuityHelper to resolve its overlay content and reports through a
     * BooleanResultCallback tagged FLAG_OVERLAY. With no helper, the plain callback gets false;
     * with no overlay content, the wrapped callback gets false.
     */
    override fun showOverlay(callback: BooleanCallback) {
        val helper = continuityHelper
        if (helper != null) {
            val resultCallback = BooleanResultCallback(callback, FLAG_OVERLAY)
            val content = helper.overlayContent
            if (content == null) {
                resultCallback.invoke(false)
            } else {
                helper.resolveContent(content, helper.overlayContext, resultCallback)
            }
            return
        }
        callback.onResult(false)
    }

    /**
     * Hook for subclasses to bind their own controls; this base class only binds play/pause.
     */
    protected open fun rebindControls() {

        bindPlayPauseButton()
    }

    /**
     * Enters picture-in-picture only when all three hold: AppConfig allows it, the top navigation
     * entry is not EXTENDED_INFO (an empty stack counts as not), and the basic player's presenter
     * reports isPlaying true with isMediaLoaded false. Before switching, it hides the progress,
     * error, not-ready, not-subscribed, not-provisioned and parental-blocked layouts of the basic
     * player.
     */
    override fun enterPictureInPicture() {
        if (AppConfig.isPictureInPictureAllowed()) {
            val navigationStack = NavigationStack.getInstance()
            val currentView = if (navigationStack.events.isEmpty()) null
                else navigationStack.peek()!!.getAttribute(NavigationAttribute.VIEW)
            if (currentView != NavigationScreen.EXTENDED_INFO) {
                val basicPlayerUIPresenter = basicPlayerFragment?.presenter
                val shouldDelegate = basicPlayerUIPresenter != null &&
                        basicPlayerUIPresenter.isPlaying &&
                        !basicPlayerUIPresenter.isMediaLoaded

                if (shouldDelegate) {
                    val fragment = basicPlayerFragment
                    if (fragment != null) {
                        fragment.progressLayout.visibility = View.GONE
                        fragment.errorLayout.visibility = View.GONE
                        fragment.playerNotReadyBackground.visibility = View.GONE
                        setViewVisibility(View.INVISIBLE,
                            fragment.activity!!.findViewById<View>(R.id.media_player_not_subscribed_layout))

                        setViewVisibility(View.INVISIBLE,
                            fragment.findViewInRoot(R.id.media_player_device_not_provisioned_error_layout))

                        setViewVisibility(View.INVISIBLE,
                            fragment.findViewInRoot(R.id.media_player_parental_blocked_layout))

                    }
                    activity?.let { activity ->
                        val builder = pipParamsBuilder
                        try {
                            // 16/9 is about 1.78. An IllegalStateException from
                            // enterPictureInPictureMode is caught, and the player then stays in
                            // its normal window.
                            builder.setAspectRatio(Rational(16, 9))
                            activity.enterPictureInPictureMode(builder.build())
                        } catch (e: IllegalStateException) {
                            e.toString()
                        }
                    }
                }

            }
        }
    }

    /**
     * Removes this fragment and executes the removal at once, ignoring IllegalStateException from
     * executePendingTransactions. It then pops the current navigation entry and tracks a Back
     * transition to the entry below. If nothing is left underneath, the popped entry is pushed
     * back and no transition is tracked.
     */
    override fun showStopped() {
        if (!isAdded) return

        val fragmentManager = parentFragmentManager

        with(fragmentManager.beginTransaction()) {
            remove(this@PlayerUIFragment)
            commit()
        }
        try {
            fragmentManager.executePendingTransactions()
        } catch (e: IllegalStateException) {
            // Ignored
        }
        //Notify Metrix
        val fromScreen = NavigationStack.getInstance().pop()
        val toScreen = NavigationStack.getInstance().peek()
        val fromScreenId = fromScreen.getAttribute(NavigationAttribute.NAME).toString()
        // Only a Boolean true attribute marks a list screen; a missing or non-Boolean value gives
        // false.
        val fromScreenIsList = true.equals(fromScreen.getAttribute(NavigationAttribute.SUBSECTION))

        if( toScreen != null) {
            val toScreenId = toScreen.getAttribute(NavigationAttribute.NAME).toString()
            val toScreenIsList = true.equals(toScreen.getAttribute(NavigationAttribute.SUBSECTION))
            // An entry counts as PAGE when its name is neither VODPlayer nor ExtendedInfo and its
            // section is OnDemand or Page; anything else is APP. For example, VODPlayer in section
            // OnDemand gives APP, while another name in section Page gives PAGE.
            var fromOriginType = if (!fromScreenId.equals("VODPlayer")
                && !fromScreenId.equals("ExtendedInfo")
                && (fromScreen.getAttribute(NavigationAttribute.SECTION) == NavigationSection.OnDemand ||
                        fromScreen.getAttribute(NavigationAttribute.SECTION) == NavigationSection.Page)
            ) "PAGE" else "APP"
            var toOriginType = if (!toScreenId.equals("VODPlayer")
                && !toScreenId.equals("ExtendedInfo")
                && (toScreen.getAttribute(NavigationAttribute.SECTION) == NavigationSection.OnDemand ||
                        toScreen.getAttribute(NavigationAttribute.SECTION) == NavigationSection.Page)
            ) "PAGE" else "APP"
            val info = MetrixServiceWrapper.createTransitionInfoWithFlags(fromScreenId,
                fromOriginType,
                fromScreenIsList,
                fromScreen.getAttribute(NavigationAttribute.ID) as String?,
                toScreenId,
                toOriginType,
                "Back",
                toScreenIsList,
                toScreen.getAttribute(NavigationAttribute.ID) as String?)
            MetrixServiceWrapper.getInstance().trackTransition(info)
        }
        else {
            NavigationStack.getInstance().push(fromScreen)
        }
    }


    /**
     * Posted to mainHandler rather than applied directly, so the icon changes after the current
     * main-thread work.
     */
    override fun setPlayPauseIcon(iconId: Int) {
        runOnPlayerReady(
            PlayerEventRunnable(iconId, 2, this)
        )
    }

    /**
     * True only when an activity is attached and is in picture-in-picture mode.
     */
    val isInPictureInPicture: Boolean
        get() = activity?.isInPictureInPictureMode == true

    /**
     * Only adjusts the cast button. It is visible when the presenter reports OTT delivery and the
     * network monitor is connected, and GONE otherwise.
     */
    override fun showControls() {
        if ( sendToTvButton != null) {
            sendToTvButton?.visibility =  if (presenter!!.isOttDelivery && Assemblers.getNetworkMonitor().isConnected()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Removing before posting keeps a single queued copy, so repeated calls don't stack progress
     * updates.
     */
    override fun showPlaybackUi() {
        mainHandler.removeCallbacks(progressUpdateRunnable!!)
        mainHandler.post(progressUpdateRunnable!!)
    }

    override fun hideBlockedContent() {}

    override fun showPreparing() {}

    override fun hideOverlay() {}

    override fun showRetryPrompt() {}

    override fun refreshPlaybackUi() {}

    override fun prepareCastStart() {}

    override fun openChannelList() {}

    override fun showStartoverUnavailable() {
        runOnPlayerReady(
            PresenterIndexedRunnable(
                this,
                SubscriptionType.STARTOVER,
                23
            )
        )
    }

    /**
     * Re-evaluates the language button against the presenter's current tracks. The presenter must
     * be set.
     */
    override fun showBuffering() {
        if (presenter!!.hasSelectableTracks()) {
            languageButton?.setVisibility(View.VISIBLE)
        } else {
            languageButton?.setVisibility(View.GONE)
        }
    }

    override fun showError() {
        runOnViewLifecycle(this, PlayerActionRunnable(this, 4))
    }

    /**
     * Same flow as showOverlay, using the info content and context and the FLAG_INFO tag.
     */
    override fun showInfo(callback: BooleanCallback) {
        val helper = continuityHelper
        if (helper != null) {
            val resultCallback = BooleanResultCallback(callback, FLAG_INFO)
            val content = helper.infoContent
            if (content == null) {
                resultCallback.invoke(false)
            } else {
                helper.resolveContent(content, helper.infoContext, resultCallback)
            }
            return
        }
        callback.onResult(false)
    }

    /**
     * Clears the presenter's live flag unless the basic player has ended or stopped. It then posts
     * PlayerActionRunnable index 0 through runOnViewLifecycle.
     */
    override fun pausePlayback() {
        val basicPlayerUIPresenter = basicPlayerFragment!!.presenter
        if (basicPlayerUIPresenter != null && !basicPlayerUIPresenter.isEnded && !basicPlayerUIPresenter.isStopped) {
            presenter!!.setPlaybackLive(false)
        }
        runOnViewLifecycle(this, PlayerActionRunnable(this, 0))
    }

    /**
     * Sets an empty action list, which removes any picture-in-picture buttons; the shared builder
     * keeps its aspect ratio.
     */
    override fun clearPictureInPictureActions() {
        val actions: ArrayList<RemoteAction> = ArrayList()
        val params = pipParamsBuilder.setActions(actions)
        activity?.setPictureInPictureParams(params.build())
    }

    override fun seekTo(position: Long) {
    }

    override fun refreshControls() {
        runOnPlayerReady(PlayerActionRunnable(this, 5))
    }

    /**
     * Reacts only to changes measured against the shared CastReceiverProxy.lastCastState. Moving
     * to CONNECTED casts the current content. Moving to NOT_CONNECTED or NO_DEVICES_AVAILABLE
     * resumes the last channel when the presenter is a LivePlayerUIPresenter. For example,
     * CONNECTED reported twice casts once. The state is recorded at the end in every case, and
     * onResume later reads it.
     */
    override fun onCastStateChanged(castState: Int) {
        CastState.toString(castState)
        if (castState == CastState.CONNECTED &&
            CastReceiverProxy.lastCastState != castState
        ) {
            presenter!!.castCurrentContent()
        } else if ((castState == CastState.NOT_CONNECTED || castState == CastState.NO_DEVICES_AVAILABLE) && CastReceiverProxy.lastCastState != castState &&
            presenter is LivePlayerUIPresenter
        ) {
            (presenter as LivePlayerUIPresenter).resumeLastChannel()
        }
        CastReceiverProxy.lastCastState = castState
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds the player once per view. While rootView is null, it registers the settings observer,
     * creates the layout, assembles a BasicPlayerUIPresenter from the application's services, adds
     * the BasicPlayerUIFragment as a child, wires the controls and starts the hide timer. Later
     * calls that find rootView set only recreate the handlers and audio manager, reattach the
     * presenter and add the layout listener again.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mainHandler = Handler(Looper.getMainLooper())
        backgroundHandler = Handler(Looper.getMainLooper())

        retainInstance = false
        audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager

        if (rootView == null) {
            super.onCreateView(inflater, container, savedInstanceState)
            settingsObserver =
                SettingsContentObserver(requireActivity(), mainHandler)
            // Observes every system setting, descendants included, so external volume changes
            // reach SettingsContentObserver.onChange.
            requireActivity().applicationContext.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                settingsObserver
            )
            rootView = createRootView(inflater, container)
            // Paired with setPlayerActive(false) in onDestroyView.
            UIHelper.setPlayerActive(this@PlayerUIFragment, true)

            val assembler = ApplicationActivity.applicationAssembler
            val fragment = BasicPlayerUIFragment()
            val provisioningHelper = ProvisioningHelper(
                assembler.handler,
                fragment
            )

            val resourceManager = Assemblers.getResourceManager()
            val activeProfileUseCase = UseCaseAssembler.activeProfileUseCase()

            val tracksPreferences = PlayerTracksPreferences(activeProfileUseCase)
            val tracksManager = TracksManager(tracksPreferences)
            val executor = assembler.executor
            val provisioningUseCase =
                ProvisioningUseCase(executor, provisioningHelper)
            val streamingPlayableUseCase = StreamingPlayableUseCase(executor)
            val checkVipUserUseCase = CheckVipUserUseCase()
            val checkProvisioningOnDrmError =
                CheckProvisioningOnDrmErrorUseCase(provisioningHelper)
            val secondaryTaskService = Assemblers.secondaryTasksService
            val playbackControlManager = UIPublisherImpl()
            val playbackConcurrencyUseCase = UseCaseAssembler.playbackConcurrencyUseCase()
            val parentalControl = AndroidIrisInterface.parentalControl
            val antiMirroringGuard = assembler.antiMirroringGuard()

            val configService = IrisConfigurationUseCase.dynamicConfigurationService()
            val defaultConfigurationService = DefaultConfigurationService(5)

            val playableService = AndroidIrisInterface.playableService()
            val masterTokenProvider =
                MasterTokenProviderImpl(Assemblers.getDataDeobfuscator())
            val licenseURLProvider =
                LicenseURLProviderDelegate(playableService, masterTokenProvider)
            val networkMonitor = Assemblers.getNetworkMonitor()


            val presenter = BasicPlayerUIPresenter(
                fragment,
                resourceManager,
                1,
                tracksManager,
                provisioningUseCase,
                streamingPlayableUseCase,
                checkVipUserUseCase,
                checkProvisioningOnDrmError,
                secondaryTaskService,
                playbackControlManager,
                playbackConcurrencyUseCase,
                parentalControl,
                antiMirroringGuard,
                configService,
                defaultConfigurationService,
                licenseURLProvider,
                networkMonitor
            ).apply {
                checkChannelSubscribedUseCase = CheckChannelSubscribedUseCase()
            }

            // The presenter and debug flag are set on the child before it is added.
            fragment.presenter = presenter
            fragment.debugInfoVisible = assembler.debugInfoVisible
            basicPlayerFragment = fragment

            // The child is added only while the fragment is attached; otherwise
            // basicPlayerFragment is set but never added.
            if (activity != null && isAdded) {
                childFragmentManager.beginTransaction().apply {
                    add(R.id.basic_player_fragment, basicPlayerFragment!!, null)
                    commit()
                }

            }

            // The controls are wired before the hide runnable is created and scheduled.
            initViews()

            hideControlsRunnable = PlayerActionRunnable(
                this,
                1
            )
            scheduleHideControls()

        }

        // Makes the child fragment this presenter's view; onStart does the same with !!.
        presenter?.attachView(basicPlayerFragment)

        controlsLayout?.let {
            addLayoutListener(it, FragmentLayoutListener(this, 0))
        }

        // seekTo does nothing in this class; a subclass override receives position 0 on each view
        // creation.
        seekTo(0L)

        return rootView
    }

    /**
     * Cancels a pending hide. It also unregisters the picture-in-picture receiver if the fragment
     * is destroyed while still in that mode.
     */
    override fun onDestroy() {
        mainHandler.removeCallbacks(hideControlsRunnable!!)
        val receiver = pipReceiver
        if (receiver != null) {
            activity?.unregisterReceiver(receiver)
            pipReceiver = null
        }
        super.onDestroy()
    }

    /**
     * Removes the child fragment and clears rootView, so the next onCreateView rebuilds the whole
     * player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        childFragmentManager.beginTransaction().apply {
            remove(basicPlayerFragment!!)
            commit()
        }
        rootView = null

        UIHelper.setPlayerActive(this@PlayerUIFragment, false)

    }

    override fun onInitialized() {
    }

    /**
     * Stops observing volume, cancels startOverRunnable and drops the cast listener. Without
     * picture-in-picture support, it also stops progress updates and toggles fullscreen here. With
     * support, that work moves to onStop, because an activity in picture-in-picture is paused but
     * still shows video.
     */
    override fun onPause() {

        if (activity == null) return
        activity?.contentResolver?.unregisterContentObserver(settingsObserver)

        startOverRunnable?.let { backgroundHandler.removeCallbacks(it) }

        if (!AppConfig.isPictureInPictureAllowed()) {
            mainHandler.removeCallbacks(progressUpdateRunnable!!)
            basicPlayerFragment?.presenter?.toggleFullscreen()
        }
        if ((requireActivity() as ApplicationActivity).castReceiverProxy != null) {
            (requireActivity() as ApplicationActivity).castReceiverProxy!!.removeCastReceiverProxyListener()
        }

        super.onPause()

    }

    /**
     * Acts only when AppConfig allows picture-in-picture.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        if (AppConfig.isPictureInPictureAllowed()) {
            if (isInPictureInPictureMode) {
                // Hides controls when entering PIP mode
                setControlsVisible(false)
                // Dismisses dialogs in the parent manager and, recursively, in every nested child
                // manager.
                dismissDialogFragments(parentFragmentManager)
                hideTrackSelection()
                updatePictureInPictureActions()

                val activity = activity
                if (activity != null) {
                    // Buttons from createRemoteAction broadcast the media_control action, and
                    // PipControlReceiver handles them while this mode lasts.
                    pipReceiver = PipControlReceiver( this).also { receiver ->
                        activity.registerReceiver(receiver, IntentFilter("media_control"))
                    }
                }
                presenter?.onPlaybackStarted()
            } else {
                // Show player controls when leaving PIP mode
                showEndScreen()
                // showEndScreen has just locked the controls, because isInPictureInPicture now
                // reads false, so this show is not refused.
                setControlsVisible(true)
                val activity = activity
                val receiver = pipReceiver
                if (activity != null && receiver != null) {
                    activity.unregisterReceiver(receiver)
                    pipReceiver = null
                }
            }
        }
    }

    /**
     * State 3 clears the presenter's live flag; all other states are ignored.
     */
    override fun onPlayerState(state: Int) {
        if (state == 3) {
            presenter!!.setPlaybackLive(false)
        }
    }

    /**
     * Rebinds play/pause even when detached, then re-registers the settings observer;
     * unregistering first avoids a double registration. It also sets the cast listener again. If
     * the cast session has dropped while the last recorded state was CONNECTED, a live presenter
     * resumes its last channel. Progress updates restart when the basic presenter reports
     * isPlaying true and isMediaLoaded false.
     */
    override fun onResume() {
        super.onResume()

        bindPlayPauseButton()

        if (activity == null) return

        activity?.contentResolver?.unregisterContentObserver(settingsObserver)
        activity?.contentResolver?.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            settingsObserver
        )

        if ((requireActivity() as ApplicationActivity).castReceiverProxy != null) {
            (requireActivity() as ApplicationActivity).castReceiverProxy!!.setCastReceiverProxyListener( this)

            // restore last channel after play cast
            if (ChromecastHelper.isDisconnected() && CastReceiverProxy.lastCastState == CastState.CONNECTED) {
                if (presenter is LivePlayerUIPresenter) {
                    (presenter as LivePlayerUIPresenter).resumeLastChannel()
                }
            }
        }

        val isAlreadyPlaying = basicPlayerFragment?.presenter?.let {
            it.isPlaying && !it.isMediaLoaded
        } ?: false

        if (isAlreadyPlaying) {
            showPlaybackUi()
        }
    }

    override fun onStart() {
        super.onStart()


        // The presenter must be non-null by this point.
        presenter!!.attachView(basicPlayerFragment)

        val activity = this.activity
        if (activity is ApplicationActivity && AppConfig.isPictureInPictureAllowed()) {
            // Lets the activity report the user leave hint to this fragment; onStop clears this.
            activity.userLeaveHintListener =  this
        }
    }

    override fun onStop() {
        super.onStop()

        val activity = this.activity
        if (activity is ApplicationActivity && AppConfig.isPictureInPictureAllowed()) {
            activity.userLeaveHintListener = null
        }

        // With picture-in-picture allowed, onStop stops progress updates and toggles fullscreen
        // instead of onPause.
        if (AppConfig.isPictureInPictureAllowed()) {
            mainHandler.removeCallbacks(progressUpdateRunnable!!)
            basicPlayerFragment?.presenter?.toggleFullscreen()
        }
    }

    /** Fades the controls in when they are shown, as setControlsVisible does. */
    fun animateControls() {
        if (controlsLayout?.visibility == View.VISIBLE) {
            controlsLayout?.startAnimation(AlphaAnimation(0.0f, 1.0f).apply { duration = 300 })
        }
    }

    /**
     * Locks the controls first (outside picture-in-picture) so the show that follows is not
     * refused.
     */
    fun restoreControlsVisibility() {
        showEndScreen()
        setControlsVisible(true)
    }

    /** Refreshes the picture in picture actions while the player is in PIP.  */
    override fun updatePictureInPicture() {
        if (isInPictureInPicture) {
            updatePictureInPictureActions()
        }
    }

    /**
     * Unlocks the controls unless the content is LIVE on a tablet, then posts PlayerActionRunnable
     * index 2.
     */
    override fun hideTrackSelection() {
        if ((basicPlayerFragment?.presenter?.contentType != BasicPlayerUIContract.PlayerContentType.LIVE
                    || !isTablet())
        ) {
            controlsLocked = false
        }
        runOnPlayerReady(PlayerActionRunnable(this, 2))
    }

    /** Returns a view with a given id in the root view.  */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewByIdSafe(id: Int): T {
        // The cast to T is unchecked, so a wrong type surfaces as a ClassCastException at the
        // caller's own cast. The result is null when rootView is null or the id is absent.
        return rootView?.findViewById<View>(id) as T
    }

    /**
     * Builds a picture-in-picture button that broadcasts media_control with control_type. Each
     * button needs its own request code: PendingIntent matching ignores extras, so two buttons
     * sharing a code would share one PendingIntent and the first button's control_type.
     */
    private fun createRemoteAction(
        icon: Int,
        title: String,
        controlType: Int,
        requestCode: Int
    ): RemoteAction {
        val intent = Intent("media_control").apply {
            putExtra("control_type", controlType)
        }
        return RemoteAction(
            Icon.createWithResource(activity, icon),
            title,
            title,
            PendingIntent.getBroadcast(
                activity,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
    }


    /** Used to run runnables on the main Handler  */
    override fun runOnPlayerReady(vararg runnables: Runnable) {
        // All runnables go into one UIRunnable posted to the main looper, so they run together
        // after the current main-thread work.
        mainHandler.post(UIRunnable( this, *runnables))
    }

    /**
     * Subclasses must override this. Returning null leaves rootView null, and initViews casts two
     * of its views to non-null types.
     */
    open fun createRootView(inflater: LayoutInflater, container: ViewGroup?): RelativeLayout? {
        return null
    }

    /** Updates the picture in picture actions to reflect the current state of the playback.  */
    private fun updatePictureInPictureActions() {
        val actions: ArrayList<RemoteAction> = ArrayList()
        if (presenter?.isBlockedForLive() == true) {
            val isSeekable = this is SeekeablePlayerUIFragment
            if (isSeekable) {
                // Set rewind action.
                actions.add(
                    createRemoteAction(
                        R.drawable.past_10,
                        "rewind",
                        3,
                        3
                    )
                )
            }
            if (basicPlayerFragment!!.presenter!!.isMediaLoaded) {
                // Set play action.
                actions.add(
                    createRemoteAction(
                        R.drawable.play,
                        "play",
                        1,
                        1
                    )
                )
            } else {
                // Set pause action.
                actions.add(
                    createRemoteAction(
                        R.drawable.pause,
                        "pause",
                        2,
                        2
                    )
                )
            }
            if (isSeekable) {
                // Set fast-forward action.
                actions.add(
                    createRemoteAction(
                        R.drawable.future,
                        "fast-foward",
                        4,
                        4
                    )
                )
            }
        }
        val params = pipParamsBuilder.setActions(actions)
        activity?.setPictureInPictureParams(params.build())
    }

    /**
     * The popup, with fullscreen toggled first, appears only while the fragment is resumed.
     * Separately, playback is exited whenever the activity is in picture-in-picture.
     */
    override fun showPremiumAuthError() {
        if (activity != null && isResumed) {
            val errorCode = getString(R.string.iris_error_player_auth_premium_generic_code)
            basicPlayerFragment!!.presenter!!.toggleFullscreen()
            showErrorPopup(
                parentFragmentManager,
                R.string.iris_error_player_auth_premium,
                R.string.iris_error_player_auth_premium_generic_code,
                null
            )
        }
        if (isInPictureInPicture) {
            basicPlayerFragment?.exitPlayback()
        }
    }

    /** Restarts the delay after which the controls are hidden.  */
    fun scheduleHideControls() {
        // Removing first leaves a single pending hide, so each call moves the deadline to 5000 ms
        // from now.
        mainHandler.removeCallbacks(hideControlsRunnable!!)
        mainHandler.postDelayed(hideControlsRunnable!!, 5000)
    }

    /**
     * Pushes volumeLevel to the music stream. A SecurityException is printed, and the volume stays
     * unchanged.
     */
    fun applyVolume() {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel.toInt(), 0)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    enum class MULTISTREAM_BUTTON {
        OK, CANCEL
    }

    /* Listen for changes in the volume from outside the app */
    inner class SettingsContentObserver(
        private val context: FragmentActivity,
        handler: Handler
    ) : ContentObserver(handler) {

        init {
            val audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        }

        override fun deliverSelfNotifications(): Boolean {
            return super.deliverSelfNotifications()
        }

        /**
         * Runs on any system setting change. It re-reads the music volume into volumeLevel, writes
         * it back through applyVolume and moves the seek bar to match, so the slider follows
         * volume changes made outside the app.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            audioManager?.let {
                volumeLevel =
                    it.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            }
            applyVolume()
            volumeSeekBar?.let {
                it.progress =
                    volumeLevel.toInt()
            }
        }

    }

    /**
     * Implemented by whoever wants to know when setControlsVisible has faded the controls in or
     * out.
     */
    interface OnControlsVisibilityChangedListener {
        /** Controls are now visible.  */
        fun onControlsShown()

        /** Controls are now hidden.  */
        fun onControlsHidden()
    }

    interface OnExpiredListener {
        /** Called when the player has expired.  */
        fun onExpired()
    }

    /**
     * Returns null when no activity is attached; otherwise it builds a CastContentHelper around
     * the activity's cast proxy.
     */
    override fun getCastHelper(): CastContentHelper? {
        val provider: CastReceiverProxyProvider = activity as ApplicationActivity? ?: return null

        val expandedControlLauncher: ExpandedControlLauncher =
            (activity as? ApplicationActivity) ?: ByteSource(20)

        return CastContentHelper(context, provider.castReceiverProxy, expandedControlLauncher)
    }

    override fun getFragment(): Fragment = this

    interface IMultiStreamListener

    companion object {
        /**
         * Passed with the callback by showOverlay (0) and showInfo (1).
         */
        private const val FLAG_OVERLAY: Int = 0
        private const val FLAG_INFO: Int = 1

        /**
         * Applies the selections made in the [LanguagePopupDialog] and restarts the controls timeout.
         *
         * @param languageSelectionPopup the popup from where this function is invoked
         */
        @JvmStatic
        fun applyLanguageSelection(
            ui: PlayerUIFragment,
            languageSelectionPopup: LanguagePopupDialog
        ) {
            ui.autoHideEnabled = true
            ui.scheduleHideControls()

            // The hide timer restarts regardless; the subtitle and audio choices are applied only
            // if initViews has created playerListener.
            ui.playerListener?.let { listener ->
                listener.fragment.presenter!!.setSubtitleTrack(languageSelectionPopup.subtitleSelection)
                listener.fragment.presenter!!.setAudioTrack(languageSelectionPopup.audioSelection)
            }
        }

        /**
         * Dismisses all DialogFragments attached to the given fragment manager and its children.
         */
        @JvmStatic
        fun dismissDialogFragments(fragmentManager: FragmentManager?) {
            if (fragmentManager == null) return
            val fragments = fragmentManager.fragments
            if (fragments == null || fragments.size <= 0) return
            // Depth-first: each DialogFragment is dismissed allowing state loss, so this also
            // works after state has been saved, and every fragment's child manager is searched
            // too.
            for (fragment in fragments) {
                if (fragment is DialogFragment) {
                    fragment.dismissAllowingStateLoss()
                }
                fragment.childFragmentManager?.let { dismissDialogFragments(it) }
            }
        }

        /**
         * Formats a time in ms to HH:MM:SS format
         */

        @JvmStatic
        fun formatTime(timeInMillis: Long): String {
            // Hours are the whole count, and minutes and seconds are remainders. For example,
            // 3723000 ms gives 1 h, 62 - 60 = 2 min and 3723 - 3720 = 3 s, so 01:02:03. Hours are
            // not capped, so 100 h prints as 100:00:00.
            val hour = TimeUnit.MILLISECONDS.toHours(timeInMillis)
            val min =
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        timeInMillis
                    )
                )
            val sec =
                TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        timeInMillis
                    )
                )
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec)
        }
    }
}
