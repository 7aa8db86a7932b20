/*
 * Hosts the live TV screen: a channel list bound to an EPG task and a live player child fragment
 * whose presenter reports back through the listener interfaces this class implements. onCreateView
 * wires the player presenter, adapter and EPG task; onViewCreated loads the subscribed channel ids
 * through applyChannelList; and onResume re-tunes to the last zapped channel unless live content
 * is casting or a tablet player is already playing. Every channel choice goes through
 * onChannelEventSelected, which records the zap, restarts a 20 second last-channel timer, points
 * the EPG task at the channel and then starts the stream or reports an error. The toolbarHidden
 * and extendedInfoShown flags are shared by the lifecycle, control-visibility and extended-info
 * paths, and each toolbar delegate call is guarded so it fires only when toolbarHidden flips.
 * onDestroyView releases the player, adapter and EPG task and unregisters the channel service
 * listener.
 */
package tv.mirada.iris.android.televisa.live

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.cast.MediaInfo

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidcomponents.live.ChannelCellListAdapter
import tv.mirada.iris.android.androidcomponents.live.LiveTVPresenter
import tv.mirada.iris.android.androidcomponents.live.LiveTvChannelView
import tv.mirada.iris.android.androidcomponents.live.ZapStreamTask
import tv.mirada.iris.android.androidcomponents.navigation.NavigationAction
import tv.mirada.iris.android.androidcomponents.navigation.NavigationAttribute
import tv.mirada.iris.android.androidcomponents.navigation.NavigationEvent
import tv.mirada.iris.android.androidcomponents.navigation.NavigationEventBuilder
import tv.mirada.iris.android.androidcomponents.navigation.NavigationScreen
import tv.mirada.iris.android.androidcomponents.navigation.NavigationSection
import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack
import tv.mirada.iris.android.androidcomponents.player.BasicPlayerUIContract
import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIFragment
import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIListener
import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIPresenter
import tv.mirada.iris.android.androidcomponents.player.PlayerUIFragment
import tv.mirada.iris.android.androidcomponents.player.PlayerUIPresenter
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener
import tv.mirada.iris.android.androidcomponents.utility.PlayerHelper
import tv.mirada.iris.android.androidcomponents.utility.applyLayoutChange
import tv.mirada.iris.android.androidcomponents.utility.hideSystemUi
import tv.mirada.iris.android.androidcomponents.utility.observeLayout
import tv.mirada.iris.android.androidcomponents.utility.restoreSystemUi
import tv.mirada.iris.android.androidcomponents.utility.showErrorPopup
import tv.mirada.iris.android.androidcomponents.watchontv.WatchOnTvUseCase
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ChannelService
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.androidinterface.service.Service
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.cast.CastReceiverProxy
import tv.mirada.iris.android.cast.CastReceiverProxyProvider
import tv.mirada.iris.android.cast.ChromecastHelper
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.shared.brireria.helper.MetrixHelper
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo
import tv.mirada.iris.android.shared.brireria.wrapper.TransitionInfo
import tv.mirada.iris.android.shared.brireria.wrapper.BrireRiaEventBuilder
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.android.televisa.framescreens.view.MainFrameScreenFragment
import tv.mirada.iris.android.televisa.navigation.ScreenFactory
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.LiveTvAssembler
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.live.GetLiveTvEpgTask
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.domain.profile.LastZappedChannelUseCase
import tv.mirada.iris.presenters.parental.UnlockedChannelEventParentalOverride
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract
import tv.mirada.iris.uiframework.utils.LastChannelTask
import tv.mirada.iris.uiframework.utils.PlayerUtil
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setViewVisibility

import unnamed.BarClickListener
import unnamed.DeferredActionRunnable
import unnamed.EpgLoadCallback
import unnamed.FragmentLayoutCallback
import unnamed.FragmentLayoutListener
import unnamed.LiveTvUiRunnable
import unnamed.ParentalOverrideListener
import unnamed.PlayerActionRunnable

/**
 * Listens to the player UI, channel adapter, EPG task and channel service at once; most callbacks
 * dereference playerFragment with !!, so they expect to run between onCreateView and
 * onDestroyView.
 */
class LiveTVFragment : Fragment(),
    PlayerUIFragment.OnControlsVisibilityChangedListener,
    ChannelCellListAdapter.CellLiveTvChannelActionsListener,
    GetLiveTvEpgTask.GetLiveTvEpgTaskListener,
    PlayerUIPresenter.OnWatchOnTvClickedListener,
    ServiceListener,
    LivePlayerUIListener,
    RelativeLayoutInterceptTouch.OnInterceptTouchEventListener {
    /**
     * Implemented by the host to show or hide its main toolbar; this fragment calls it only when
     * toolbarHidden changes value.
     */
    interface ShowMainToolbarDelegate {
        fun onToolbarShown()
        fun onToolbarHidden()
    }

    /**
     * Set when player controls are shown and cleared when they are hidden; isFullscreenMode reads
     * it to decide whether channel swipes are ignored.
     */
    var fullscreenRequested = false
    var channelView: LiveTvChannelView? = null
    var epgTask: GetLiveTvEpgTask? = null
    var channelAdapter: ChannelCellListAdapter? = null
    var playerFragment: LivePlayerUIFragment? = null
    var toolbarDelegate: ShowMainToolbarDelegate? = null
    var fullScreenDelegate: LiveTVFragment_Phone.FullScreenDelegate? = null
    /**
     * Created lazily by getParentalControl and reused, so the player presenter, EPG task and
     * adapter all share the same override instance.
     */
    var parentalOverride: UnlockedChannelEventParentalOverride? = null
    /**
     * Holds an event passed to playEvent before the player fragment exists; onCreateView plays and
     * clears it once the player is found.
     */
    var pendingEvent: Event? = null
    /**
     * Source of the last zapped channel id and of the per-channel audio and subtitle language
     * preferences saved below.
     */
    val lastZappedChannelUseCase: LastZappedChannelUseCase =
        UseCaseAssembler.getLastZappedChannelUseCase()
    /**
     * Its handler runs the deferred last-channel action posted by onChannelEventSelected; onStop
     * clears that handler so a pending action does not run after the fragment stops.
     */
    val lastChannelTask: LastChannelTask = LastChannelTask(
        AndroidIrisInterface.parentalControl,
        UseCaseAssembler.getLastZappedChannelUseCase(),
        UseCaseAssembler.getAllChannelsUseCase()
    )
    /**
     * Starts true so the first onCreateView reports the toolbar as shown to the delegate.
     */
    var toolbarHidden = true
    /**
     * True while the extended info screen is on top; it stops onPause from hiding the toolbar and
     * onControlsHidden from hiding system UI, and the screen's dismiss listener resets it.
     */
    var extendedInfoShown = false

    companion object {
        /**
         * Index of the channel chosen when the last zapped channel is not in the subscribed list.
         */
        const val DEFAULT_POSITION = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Built here only to read user features for the subscribe button; the channel filter flag
        // is passed through to the assembler.
        val presenter: LiveTVPresenter = CapabilityDecisions.getInstance().isChannelFilterEnabled().run {
            LiveTvAssembler.createLiveTvPresenter(
                Assemblers.useCaseAssembler,
                this
            )
        }
        // Removes the first child fragment left in the manager and applies the removal immediately
        // with commitNow, before the new layout is inflated.
        if (childFragmentManager.fragments.isNotEmpty()) {
            val fragmentManager = childFragmentManager
            fragmentManager.beginTransaction().let {
                it.remove(fragmentManager.fragments[0])
                it.commitNow()
            }
        }
        val view = inflater.inflate(R.layout.fragment_live_tv, container, false)
        // Without an activity the bare view is returned and none of the wiring below runs, so
        // playerFragment, channelAdapter and epgTask keep their previous values.
        if (activity == null) {
            return view
        }
        hideSystemUi(activity)
        // The player is a child fragment declared in the layout and is found by id only after
        // inflation.
        playerFragment = childFragmentManager.findFragmentById(R.id.live_tv_player) as LivePlayerUIFragment?

        channelView = view.findViewById(R.id.live_tv_channel_view)

        val subscribeLinkPlayer = view.findViewById<Button>(R.id.subscribeLinkPlayer)
        subscribeLinkPlayer.apply {
            // Shown only when impulse subscription is enabled for the user.
            visibility = if (presenter.userFeatures.isImpulseSubscriptionEnabled())
                View.VISIBLE else View.GONE
            setOnClickListener(BarClickListener(this@LiveTVFragment, 0))
        }

        // Gives the player a fresh presenter sharing the parental override, then registers this
        // fragment for live player, watch-on-TV and controls visibility callbacks.
        playerFragment?.run {
            channelView!!.setLivePlayerUIFragment(this)
            this.presenter = LivePlayerUIPresenter(
                this,
                lastZappedChannelUseCase,
                UseCaseAssembler.getUserFeaturesUseCase(),
                this@LiveTVFragment.getParentalControl()
            )
            this.presenter.run {
                (this as LivePlayerUIPresenter).listener = this@LiveTVFragment
                (this as PlayerUIPresenter).watchOnTvListener = this@LiveTVFragment
            }
            controlsVisibilityListener = this@LiveTVFragment
            basicPlayerFragment?.let { it.presenter.attachToView(channelView) }
        }

        // Replays an event that playEvent received before the player existed.
        pendingEvent?.let {
            playEvent(it)
            pendingEvent = null
        }

        view.findViewById<RelativeLayoutInterceptTouch>(R.id.liveTvFragmentParent)
            .setOnInterceptTouchEventListener(this)

        // Registers for channel service notifications; onDestroyView removes the listener.
        AndroidIrisInterface.channelService?.addListener(this)

        // onDestroyView nulls epgTask, so each new view normally builds a new task and registers
        // this fragment as its listener.
        if (epgTask == null) {
            with(
                GetLiveTvEpgTask(
                    UseCaseAssembler.getAllChannelsUseCase(),
                    Assemblers.miradaExecutor,
                    EpgLoadCallback(this, 0),
                    UseCaseAssembler.getEpgEventsUseCase(),
                    getParentalControl()
                )
            ) {
                this.listeners.add(this@LiveTVFragment)
                epgTask = this
            }
        }
        // The adapter shares the EPG task and reports cell actions to this fragment; stable ids
        // let the list keep item identity across notifyDataSetChanged.
        channelAdapter = ChannelCellListAdapter(getParentalControl()).apply {
            epgTask = this@LiveTVFragment.epgTask
            actionsListener = this@LiveTVFragment
            setHasStableIds(true)
        }
        // Reports the toolbar as shown when a new view is created while it is marked hidden.
        if (toolbarHidden) {
            toolbarHidden = false
            toolbarDelegate?.onToolbarShown()
        }
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Loads the subscribed live channel ids and applies them, which selects a channel and may
        // start playback.
        CapabilityDecisions.getInstance().isChannelFilterEnabled().let {
            applyChannelList(LiveTvAssembler.createLiveTvPresenter(Assemblers.useCaseAssembler, it).subscribedLiveChannelIds)
        }
        (parentFragment as? MainFrameScreenFragment)?.run {
            // Notifies the parent frame's mini player container of the layout change;
            // onDestroyView makes the same call with a different FragmentLayoutCallback argument.
            miniPlayerContainer?.applyLayoutChange(false, FragmentLayoutCallback(this, 1))
        }
        // Observes layout passes of the media player visibility area through a
        // FragmentLayoutListener.
        view.findViewById<View>(R.id.media_player_visibility_layout)
            .observeLayout(FragmentLayoutListener(this, 2))
    }

    override fun onPause() {
        super.onPause()
        // Restores the system UI hidden in onCreateView or onControlsHidden.
        restoreSystemUi(activity)
        // On phones the toolbar is hidden when leaving, unless extended info is open above this
        // screen.
        if (!extendedInfoShown && !isTablet()) {
            if (!toolbarHidden) {
                toolbarHidden = true
                toolbarDelegate?.onToolbarHidden()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Requires the player fragment; it is null only after onDestroyView or when onCreateView
        // returned early.
        playerFragment!!.refreshControls()
        val castReceiverProxy: CastReceiverProxy? = (activity as ApplicationActivity).castReceiverProxy
        var isLiveCasting = false
        // The null-checked chain yields null when there is no cast proxy, session or remote
        // client, leaving isLiveCasting false.
        val remoteMediaClient = castReceiverProxy?.sessionManager?.currentCastSession?.remoteMediaClient
        if (remoteMediaClient != null) {
            val mediaInfo: MediaInfo? = remoteMediaClient.mediaInfo
            if (mediaInfo != null) {
                val customData: JSONObject? = mediaInfo.customData
                if (customData != null) {
                    try {
                        // JSONObject.getString throws JSONException when contentType is absent,
                        // which the catch treats as not casting live; otherwise the state must be
                        // playing and the type LIVE.
                        val contentType = customData.getString("contentType")
                        isLiveCasting = remoteMediaClient.playerState == CastReceiverProxy.PLAYER_STATE_PLAYING && contentType == "LIVE"
                    } catch (e: JSONException) {
                        isLiveCasting = false
                    }
                }
            }
        }
        // Example: on a phone with nothing casting, !isTablet() makes the second clause true, so
        // the last zapped channel is re-selected on every resume; on a tablet it is skipped while
        // the player is playing.
        if (!isLiveCasting && (activity !is ApplicationActivity ||
                    !isTablet() ||
                    !(playerFragment?.basicPlayerFragment?.presenter?.isPlaying()
                        ?: false)
                    )
        ) {
            // With no stored last zapped channel, nothing is re-selected.
            lastZappedChannelUseCase.getLastZappedChannelId()?.let {
                onChannelEventSelected(
                    it,
                    epgTask!!.getCurrentEvent(it)
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Drops any pending deferred last-channel action.
        lastChannelTask.handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        channelView = null
        // The player is removed with commitAllowingStateLoss because onDestroyView can run after
        // the activity state has been saved.
        childFragmentManager.beginTransaction().let {
            it.remove(playerFragment!!)
            it.commitAllowingStateLoss()
        }
        playerFragment = null
        channelAdapter = null
        // Detaches from the EPG task and cancels its scheduled refresh before dropping the
        // reference.
        epgTask!!.let {
            it.listeners.remove(this)
            it.handler.removeCallbacks(it.refreshRunnable)
        }
        epgTask = null

        AndroidIrisInterface.channelService?.removeListener(this)

        (parentFragment as? MainFrameScreenFragment)?.let {
            // Notifies the mini player container again, with the callback argument used on
            // teardown.
            it.miniPlayerContainer?.applyLayoutChange(
                false,
                FragmentLayoutCallback(
                    it,
                    0
                )
            )
        }
        super.onDestroyView()
    }

    /**
     * Both parental callbacks make the player presenter recompute whether the current content is
     * blocked.
     */
    override fun onBlockingChanged() {
        playerFragment!!.presenter!!.updateBlockedState()
    }

    override fun onParentalSettingsChanged() {
        playerFragment!!.presenter!!.updateBlockedState()
    }

    /**
     * EPG refreshes and the first load both redraw every channel cell.
     */
    override fun onEpgUpdated() {
        channelAdapter?.notifyDataSetChanged()
    }

    override fun onEpgLoaded() {
        channelAdapter?.notifyDataSetChanged()
    }

    /**
     * Shown controls mark fullscreen as requested, hide the toolbar and bring back the system UI.
     */
    override fun onControlsShown() {
        fullscreenRequested = true
        if (!toolbarHidden) {
            toolbarHidden = true
            toolbarDelegate?.onToolbarHidden()
        }
        restoreSystemUi(activity)
    }

    /**
     * Hidden controls clear the fullscreen flag and show the toolbar; the system UI is hidden and
     * the controls timer cancelled only when extended info is not open.
     */
    override fun onControlsHidden() {
        fullscreenRequested = false
        if (activity == null) {
            return
        }
        if (toolbarHidden) {
            toolbarHidden = false
            toolbarDelegate?.onToolbarShown()
        }
        if (!extendedInfoShown) {
            hideSystemUi(activity)
            // Cancels the player's auto-hide timer and makes the controls invisible while they
            // keep their layout space.
            playerFragment?.let { playerFragment ->
                val controlsHideTimer: CountDownTimer? = playerFragment.hideTimer
                controlsHideTimer?.cancel()
                playerFragment.controlsLayout?.visibility = View.INVISIBLE
            }
        }
    }

    /* True when channel swipes are ignored: outside landscape or after a fullscreen request. */
    fun isFullscreenMode(): Boolean {
        // Evaluates as (activity present and not landscape) or fullscreenRequested. Example: in
        // portrait the first part alone returns true; in landscape the result equals
        // fullscreenRequested; with no activity fullscreenRequested decides.
        return activity != null &&
                activity!!.resources.configuration.orientation !=
                Configuration.ORIENTATION_LANDSCAPE ||
                fullscreenRequested
    }

    override fun onEventSelected(
        event: Event,
        offset: Int
    ) {
        // Does nothing when the player fragment is gone.
        playerFragment?.launchPlayerHelper(
            this,
            event,
            offset
        )
    }

    override fun onChannelEventClicked(event: Event) {
        Logger.info("ux_test", "live_ei")
        // presentingEvent is true when the player is running and its current event equals the
        // clicked one; such an event then opens extended info without the parental popup.
        var presentingEvent = false
        try {
            playerFragment!!.basicPlayerFragment.presenter.let { presenter ->
                presentingEvent = !presenter.isStopped() &&
                        presenter.getCurrentEvent() == event
            }
        } catch (ignored: NullPointerException) {
            // Not playing an event.
        }
        // The cast holds because getParentalControl only ever returns an
        // UnlockedChannelEventParentalOverride.
        val blockingStatus = (getParentalControl() as UnlockedChannelEventParentalOverride)
            .getBlockingStatus(event)
        // Adult-disabled content only shows a message; other blocked content asks through the
        // parental popup, and unblocked or already playing content opens extended info directly.
        if (blockingStatus == BlockingStatus.ADULT_DISABLED) {
            context?.let {
                ParentalControlUIHelper.showAdultDisabledMessage(it, this)
            }
        } else {
            if (blockingStatus.isBlocked && !presentingEvent) {
                ParentalControlUIHelper.showParentalPopup(
                    activity,
                    ParentalPopupListener(
                        ParentalOverrideListener(
                            this,
                            event,
                            0
                        ),
                        null,
                        null
                    )
                )
            } else {
                showExtendedInfo(event)
            }
        }
    }

    /**
     * Returns early without an activity or when the event has no content; otherwise adds the
     * extended info screen over the application container and records the navigation.
     */
    fun showExtendedInfo(event: Event) {
        if (activity == null) {
            return
        }
        val content: Content = event.content ?: return
        val id = content.id
        val eventId = event.id
        val subtitle = DeliveryHelper.getContentSubtitle(content, context)

        // The bundle carries the content id, event id and subtitle, with null as the last
        // argument.
        val info = ScreenFactory.createScreen(
            ExtendedInfoContract.createBundle(id, eventId, subtitle, null)
        )
        // Clears extendedInfoShown on dismissal so onPause and onControlsHidden act normally
        // again.
        info.dismissListener = { extendedInfoShown = false }
        if (activity == null) {
            return
        }
        // add keeps this fragment underneath, and addToBackStack lets back remove the extended
        // info screen.
        activity!!.supportFragmentManager.beginTransaction().apply {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            add(R.id.application_screen_container, info, null)
            addToBackStack(null)
            commit()
        }

        // Transition record from the live player to the extended info screen, passed to the
        // wrapper's trackTransition.
        val transitionInfo: TransitionInfo = MetrixServiceWrapper.createTransitionInfoWithFlags(
            "LivePlayer",
            "APP",
            false,
            null,
            "ExtendedInfo",
            "APP",
            "Nav",
            true,
            null
        )

        MetrixServiceWrapper.getInstance().trackTransition(transitionInfo)

        val eventContent = event.content
        // Pushes a non-root navigation entry; the watch-on-TV completion pops entries until a root
        // one, so this entry is among those it removes.
        val builder = NavigationEventBuilder()
        builder.setAction(NavigationAction.DELIVERY_SELECTED)
        builder.setName("ExtendedInfo")
        builder.setLabel(DeliveryHelper.getContentSubtitle(eventContent, context))
        builder.setScreen(NavigationScreen.EXTENDED_INFO)
        builder.setRoot(false)
        builder.setSection(NavigationSection.LivePlayer)
        val navigationEvent: NavigationEvent = builder.build()
        NavigationStack.getInstance().push(navigationEvent)

        extendedInfoShown = true

        // Shows the toolbar and the player controls with their pending auto-hide removed, so both
        // stay visible under extended info.
        if (toolbarHidden) {
            toolbarHidden = false
            toolbarDelegate?.onToolbarShown()
        }

        if (activity != null) {
            playerFragment!!.run {
                mainHandler.removeCallbacks(hideControlsRunnable!!)
                showControls()
            }
        }
    }

    /**
     * Builds one override over the global parental control, seeded with the event serialized under
     * LIVE_TV_EVENT in the arguments, if any. The typed getSerializable overload exists from API
     * 33; older versions use the untyped call, where the as? cast yields null for any other type.
     */
    fun getParentalControl(): ParentalControl {
        if (parentalOverride == null) {
            parentalOverride = UnlockedChannelEventParentalOverride(
                AndroidIrisInterface.parentalControl,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    arguments?.getSerializable("LIVE_TV_EVENT", Event::class.java)
                else arguments?.getSerializable("LIVE_TV_EVENT") as? Event
            )
        }
        return parentalOverride!!
    }

    /**
     * With no player the event is kept in pendingEvent and replayed by onCreateView; a second call
     * before then replaces it.
     */
    fun playEvent(event: Event?) {
        if (playerFragment != null) {
            playerFragment!!.presenter!!.onEventReady(event)
            playerFragment!!.presenter?.onEventReady(event)
        } else {
            pendingEvent = event
        }
    }

    /**
     * Looks up the audio track by id; a found track whose language is not und, compared
     * case-insensitively, saves its language code and returns, while a missing track or und falls
     * through to saving null.
     */
    override fun onChannelSelected(trackId: String) {
        PlayerHelper.findTrack(
            playerFragment!!.basicPlayerFragment.presenter
                .tracksManager,
            trackId,
            Player.TrackType.AUDIO
        )?.let { lastSelectedLanguage ->
            if (!"und".equals(
                    lastSelectedLanguage.language,
                    true
                )
            ) {
                // The preference is stored under the adapter's selected channel, even though the
                // track was looked up by trackId.
                lastZappedChannelUseCase.saveAudioLanguage(
                    channelAdapter!!.selectedChannelId,
                    PlayerUtil.toLanguageCode(lastSelectedLanguage.language)
                )
                return
            }
        }
        lastZappedChannelUseCase.saveAudioLanguage(channelAdapter!!.selectedChannelId, null)
    }

    /**
     * Mirrors onChannelSelected for subtitle tracks and the subtitle language preference.
     */
    override fun onChannelChanged(trackId: String) {
        PlayerHelper.findTrack(
            playerFragment!!.basicPlayerFragment.presenter
                .tracksManager,
            trackId,
            Player.TrackType.SUBTITLE
        )?.let { lastSelectedLanguage ->
            if (!"und".equals(
                    lastSelectedLanguage.language,
                    true
                )
            ) {
                lastZappedChannelUseCase.saveSubtitleLanguage(
                    channelAdapter!!.selectedChannelId,
                    PlayerUtil.toLanguageCode(lastSelectedLanguage.language)
                )
                return
            }
        }
        lastZappedChannelUseCase.saveSubtitleLanguage(channelAdapter!!.selectedChannelId, null)
    }

    /**
     * Hands the selected channel and the player's session settings to WatchOnTvUseCase; if the
     * channel id is not found, nothing happens.
     */
    override fun onWatchOnTvSelected() {
        val channelId = channelAdapter!!.selectedChannelId
        val playerPresenter = playerFragment!!.presenter
        val sessionSettings: SessionSettings = playerPresenter!!.getSessionSettings()
        val channels = UseCaseAssembler.getAllChannelsUseCase().getChannels()
        channels.findChannelById(channelId)?.let {
            val watchOnTvHelper = WatchOnTvUseCase(
                this,
                it,
                sessionSettings,
                object : WatchOnTvUseCase.WatchOnTvHelperCompletionListener {
                    override fun onWatchOnTvCompleted() {
                        // The completion can arrive after the fragment detached, so it returns
                        // when there is no activity.
                        activity ?: return
                        // In picture-in-picture mode the navigation and broadcasts below are
                        // skipped.
                        if (!requireActivity().isInPictureInPictureMode) {
                            NavigationStack.getInstance().run {
                                // Pops entries until the top is a root entry or the stack is
                                // empty. Example: with a root below ExtendedInfo, one pop leaves
                                // the root on top and the loop stops.
                                while (true) {
                                    val current = peek()
                                    if (current == null ||
                                        current.getAttribute(NavigationAttribute.ROOT) == true
                                    ) {
                                        break
                                    }
                                    pop()
                                }
                            }

                            // Broadcasts a playback state of false, then asks the full remote
                            // screen to restore navigation.
                            LocalBroadcastManager.getInstance(activity!!)
                                .sendBroadcast(ApplicationActivity.createPlaybackStateIntent(false))

                            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                                Intent("FULL_REMOTE_SCREEN_TAG")
                                    .putExtra(
                                        "FULL_REMOTE_RESTORE_NAV", true
                                    )
                            )
                        }
                    }

                    override fun onWatchOnTvFailed() {
                    }
                }
            )
        }
    }

    /**
     * Pushes the channel and event to the player presenter; ignored when the player is gone.
     */
    override fun updateChannelInfo(channel: Channel?, event: Event?) {
        if (playerFragment != null) {
            playerFragment!!.presenter!!.onChannelSelected(channel)
            playerFragment!!.presenter!!.onEventReady(event)
        }
    }

    /**
     * Common zap path used by onResume, applyChannelList and zapToChannel.
     */
    override fun onChannelEventSelected(
        channelId: String,
        event: Event?
    ) {
        lastZappedChannelUseCase.setLastZappedChannel(channelId, false)

        // Restart the last channel timer
        lastChannelTask.handler.removeCallbacksAndMessages(null)
        // After 20 seconds the last channel task receives this channel and event; each new zap
        // cancels the earlier post, so only a channel kept for the full delay reaches it.
        lastChannelTask.handler.postDelayed(
            DeferredActionRunnable(
                lastChannelTask,
                event,
                channelId,
                23
            ),
            20000L
        )

        // Points the EPG task and the adapter at the new channel.
        epgTask?.setChannelId(channelId)

        channelAdapter?.setSelectedChannel(channelId)
        if (playerFragment != null) {
            val channel = LiveHelper.getChannel(channelId)
            playerFragment!!.presenter!!.onChannelSelected(channel)
            playerFragment!!.presenter!!.onEventReady(event)
            val playable: Playable? = channel?.playable
            // Needs a channel, a playable and a non-empty URL; TextUtils.isEmpty also treats a
            // null URL as empty.
            val hasChannel = channel != null &&
                    playable != null &&
                    !TextUtils.isEmpty(playable.url)
            if (hasChannel) {
                // The presenter is passed only if it implements ZapStreamInterface; otherwise the
                // task gets null.
                ZapStreamTask(
                    channel,
                    event,
                    lastZappedChannelUseCase,
                    playerFragment!!.presenter as? ZapStreamTask.ZapStreamInterface
                ).execute()
            } else {
                // Without a URL: shows the error popup, sends a playback event with the same error
                // code and message, stops playback and runs a deferred action on the player's view
                // lifecycle with the same strings.
                showErrorPopup(
                    childFragmentManager,
                    R.string.iris_error_player_url,
                    R.string.iris_error_player_url_generic_code,
                    null
                )
                val errorCode = getString(R.string.iris_error_player_url_generic_code)
                val errorMessage = getString(R.string.iris_error_player_url)
                // The purchase service must be non-null and a PurchaseRepository here, or the !!
                // or the cast below throws.
                val purchaseService: Service = AndroidIrisInterface.purchaseService!!
                // Locking on the helper class keeps the playbackStarted reset and the send from
                // interleaving with other code that locks on the same class.
                synchronized(MetrixHelper::class.java) {
                    val playbackType = PlaybackEventInfo.PlaybackType.TV
                    val info = MetrixHelper.createPlaybackEventInfo(
                        playbackType,
                        event,
                        purchaseService as PurchaseRepository
                    )
                    info.channel = channel
                    info.type = playbackType
                    info.playTime = Date()
                    MetrixHelper.playbackStarted = false
                    val wrapper = MetrixServiceWrapper.getInstance()
                    info.errorCode = errorCode
                    info.errorMessage = errorMessage
                    wrapper.sendEvent(BrireRiaEventBuilder.playbackEvent(info, null) as HashMap<String, Any?>)
                }
                playerFragment!!.presenter!!.stopPlayback(false)
                playerFragment!!.runOnViewLifecycle(
                    DeferredActionRunnable(
                        11,
                        playerFragment!!,
                        getString(R.string.iris_error_player_url),
                        getString(R.string.iris_error_player_url_generic_code)
                    )
                )
            }
        }
    }

    override fun onPlaybackFinished() {
    }

    override fun onBackRequested() {
    }

    /**
     * Pops this screen from the parent's back stack on the UI thread.
     */
    override fun onCloseRequested() {
        activity?.runOnUiThread { parentFragmentManager.popBackStack() }
    }

    override fun onLiveStarted() {
    }

    /**
     * Channel load failures are handed to the UI thread through LiveTvUiRunnable.
     */
    override fun onChannelsLoadFailure() {
        if (activity == null) {
            return
        }
        requireActivity().runOnUiThread(
            LiveTvUiRunnable(this, 2)
        )
    }

    /**
     * If a cast session is playing or buffering live content, only the channel info and selection
     * change and local playback is not started; otherwise, including a JSON error during the
     * check, the event plays locally.
     */
    override fun onPlayEventRequested(channelId: String, event: Event?) {
        val provider: CastReceiverProxyProvider? = activity as ApplicationActivity?
        val remoteMediaClient = provider?.castReceiverProxy?.sessionManager?.currentCastSession?.remoteMediaClient
        if (remoteMediaClient != null) {
            val playerState = remoteMediaClient.playerState
            try {
                if ((playerState == CastReceiverProxy.PLAYER_STATE_PLAYING || playerState == CastReceiverProxy.PLAYER_STATE_BUFFERING) &&
                    ChromecastHelper.contentIsLive(remoteMediaClient.mediaInfo)
                ) {
                    val channel = LiveHelper.getChannel(channelId)
                    playerFragment!!.basicPlayerFragment.showChannelInfo(channel, event)
                    channelAdapter?.setSelectedChannel(channelId)
                    return
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            playEvent(event)
        } else {
            playEvent(event)
        }
    }

    /**
     * Three cases: an empty list clears the stored last channel for the active profile and stops
     * playback; a list holding the last zapped id restores that selection without zapping;
     * otherwise the first channel is selected and zapped. Example: channels [a, b, c] with last id
     * d select a at position 0 and call onChannelEventSelected for a.
     */
    fun applyChannelList(channels: List<String>) {
        var selectedChannelId: String? =
            lastZappedChannelUseCase.getLastZappedChannelId()
        if (channels.isEmpty()) {
            val profileId = lastZappedChannelUseCase.profileRepository.getActiveProfile()?.id
            lastZappedChannelUseCase.lastChannelRepository.clear(profileId)
            playerFragment?.let { playerFragment ->
                val basicPresenter: BasicPlayerUIContract.Presenter? =
                    playerFragment.basicPlayerFragment.presenter
                // Stops only when the basic player exists and is not already stopped.
                if (basicPresenter != null && !basicPresenter.isStopped()) {
                    playerFragment.presenter!!.stopPlayback(false)
                }
            }
            // Null leaves the EPG task below with no channel.
            selectedChannelId = null
        } else if (selectedChannelId != null && channels.contains(selectedChannelId)) {
            channelAdapter?.let {
                it.items = channels
                it.setSelectedChannel(selectedChannelId)
                it.notifyDataSetChanged()
            }
            val position = channels.indexOf(selectedChannelId)
            // Scrolls the channel view to the restored channel's position.
            channelView?.setup(channelAdapter!!, position)
        } else {
            selectedChannelId = channels[DEFAULT_POSITION]

            channelAdapter?.let {
                it.items = channels
                it.setSelectedChannel(selectedChannelId)
                it.notifyDataSetChanged()
            }
            val position = channels.indexOf(selectedChannelId)
            channelView?.setup(channelAdapter!!, position)
            onChannelEventSelected(selectedChannelId, epgTask?.getCurrentEvent(selectedChannelId))
        }

        // The no-channels message is visible only for an empty list.
        view?.let {
            setViewVisibility(
                if (channels.isEmpty()) View.VISIBLE else View.INVISIBLE,
                it.findViewById(R.id.fragment_live_tv_phone_error_no_channels_container)
            )
        }
        // The EPG task then follows the chosen channel, or none, and refreshes.
        epgTask?.let {
            it.setChannelId(selectedChannelId)
            it.refresh()
        }
    }

    /**
     * Touch events are never consumed here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Moves to the next subscribed channel, wrapping from the last to the first. Example: ids [a,
     * b, c] with current c give position 3, equal to the size, so it zaps to a; a current id not
     * in the list gives -1 + 1 = 0 and zaps to a.
     */
    override fun onNextChannelSwipe() {
        Logger.info("ux_test", "live_swipe")
        if (isFullscreenMode()) {
            return
        }
        val currentChannel = playerFragment!!.presenter!!.getChannel() ?: return
        // The subscribed ids are read from a new presenter on each swipe.
        val channelIds = CapabilityDecisions.getInstance().isChannelFilterEnabled().run {
            LiveTvAssembler.createLiveTvPresenter(Assemblers.useCaseAssembler, this)
        }.subscribedLiveChannelIds

        val position = channelIds.indexOfFirst { it == currentChannel.id } + 1

        if (position < channelIds.size) {
            zapToChannel(position, channelIds[position])
        } else if (position == channelIds.size) {
            zapToChannel(0, channelIds[0])
        }
    }

    /**
     * Moves to the previous channel, wrapping from the first to the last. Example: ids [a, b, c]
     * with current a give index 0, position -1 and newPosition 2, selecting c; a current id not in
     * the list gives position 0 and selects a.
     */
    override fun onPreviousChannelSwipe() {
        Logger.info("ux_test", "live_swipe")
        if (isFullscreenMode()) {
            return
        }
        val currentChannel = playerFragment!!.presenter!!.getChannel() ?: return
        val channelIds = CapabilityDecisions.getInstance().isChannelFilterEnabled().run {
            LiveTvAssembler.createLiveTvPresenter(Assemblers.useCaseAssembler, this)
        }.subscribedLiveChannelIds

        val index = channelIds.indexOfFirst { it == currentChannel.id }
        val position = if (index >= 0) index - 1 else 0
        val newPosition = if (position < 0) channelIds.size - 1 else position
        zapToChannel(newPosition, channelIds[newPosition])
    }

    /**
     * Never intercepts touches, so children such as the channel list still receive them.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * position is used only to scroll the channel list; channelId drives the zap.
     */
    fun zapToChannel(
        position: Int,
        channelId: String
    ) {
        // onChannelEventSelected runs first, so the player has the new channel before its info, progress
        // and title are refreshed.
        onChannelEventSelected(channelId, epgTask!!.getCurrentEvent(channelId))

        channelAdapter!!.setSelectedChannel(channelId)

        playerFragment?.run {
            updateChannelDial()
            updateLiveControls()
            updateChannelTitle()
            // Runs a player action on the player's view lifecycle after the dial, controls and
            // title are refreshed.
            runOnViewLifecycle(PlayerActionRunnable(this, 3))
        }

        channelView?.channelList?.scrollToPosition(position)
    }

    /**
     * List invalidation is handled on the UI thread through LiveTvUiRunnable.
     */
    override fun onChannelListInvalidated() {
        requireActivity().runOnUiThread(LiveTvUiRunnable(this, 1))
    }

    /**
     * Acts only on three ChannelService notification codes, and only while the fragment is resumed
     * with an activity; the notification itself must be non-null.
     */
    override fun onNotification(notification: ServiceNotification?) {
        if (notification!!.service is ChannelService) {
            val code = notification.type
            if ((code == 110 || code == 120 || code == 930) &&
                activity != null && isResumed
            ) {
                requireActivity().runOnUiThread(
                    LiveTvUiRunnable(this, 0)
                )
            }
        }
    }
}
