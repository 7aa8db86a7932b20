/*
 * Runs the phone live TV screen: a player child fragment sits above a scrolling channel list, and
 * the player takes the whole screen in landscape. Channel ids come from a live TV presenter that
 * is built fresh on each request. setChannelList fills the adapter and picks the channel to play.
 * onChannelEventSelected records the zap, points the EPG task at the channel, and either starts
 * the stream or reports a missing URL. Resume, swipes, cell taps and channel-service notifications
 * lead into these two methods. The player fragment, adapter, list and EPG task are set in
 * onCreateView and cleared in onDestroyView, so most callbacks expect them to be non-null between
 * those two calls.
 */
package tv.mirada.iris.android.televisa.live

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import android.content.Intent

import java.util.Date

import org.json.JSONException

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidcomponents.common.ScrollEnableLinearLayoutManager
import tv.mirada.iris.android.androidcomponents.live.ChannelCellListAdapter
import tv.mirada.iris.android.androidcomponents.live.ZapStreamTask
import tv.mirada.iris.android.androidcomponents.navigation.NavigationAction
import tv.mirada.iris.android.androidcomponents.navigation.NavigationAttribute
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
import tv.mirada.iris.android.androidcomponents.utility.OrientationMode
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener
import tv.mirada.iris.android.androidcomponents.utility.PlayerHelper
import tv.mirada.iris.android.androidcomponents.utility.animateLayout
import tv.mirada.iris.android.androidcomponents.utility.hideSystemBars
import tv.mirada.iris.android.androidcomponents.utility.openSubscriptionScreen
import tv.mirada.iris.android.androidcomponents.utility.setOrientationMode
import tv.mirada.iris.android.androidcomponents.utility.showErrorPopup
import tv.mirada.iris.android.androidcomponents.utility.showSystemBars
import tv.mirada.iris.android.androidcomponents.watchontv.WatchOnTvUseCase
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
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
import tv.mirada.iris.uiframework.core.image.CoilRequestManager
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract
import tv.mirada.iris.uiframework.utils.LastChannelTask
import tv.mirada.iris.uiframework.utils.PlayerUtil
import tv.mirada.iris.uiframework.utils.doAfterOnCreateView
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setViewVisibility

/**
 * The fragment implements every listener interface itself and registers itself with the adapter,
 * the EPG task, the player container, the channel service and the live player presenter.
 */
class LiveTVFragment_Phone : Fragment(),
	ChannelCellListAdapter.CellLiveTvChannelActionsListener,
	GetLiveTvEpgTask.GetLiveTvEpgTaskListener, RelativeLayoutInterceptTouch.OnInterceptTouchEventListener,
	ServiceListener, LivePlayerUIListener {
	
	/**
	 * Lets an owner react to full-screen changes. enterFullScreen and exitFullScreen call it only
	 * when isFullScreen actually flips, and onCreateView replays the stored state to it.
	 */
	interface FullScreenDelegate {
		fun enterFullScreen()
		fun exitFullScreen()
	}
	
	/**
	 * Runs after content is handed to a TV; failure does nothing. On completion, unless the
	 * activity is in picture-in-picture or detached, it unwinds the navigation stack to the
	 * nearest root entry and broadcasts two local intents so the application can return and the
	 * full remote screen can restore its navigation.
	 */
	internal class WatchOnTvCompletion(val fragment: LiveTVFragment_Phone) :
		WatchOnTvUseCase.WatchOnTvHelperCompletionListener {
		
		override fun onWatchOnTvFailed() {}
		
		override fun onWatchOnTvCompleted() {
			val liveTvFragment = fragment
			// The null check on activity guards every !! use of it inside the block.
			if (liveTvFragment.activity != null && !liveTvFragment.activity!!.isInPictureInPictureMode) run {
				val navigationStack = NavigationStack.getInstance()
				var top = navigationStack.peek()
				// Pops until the top entry carries ROOT == true or the stack is empty. A missing
				// attribute compares unequal to true, so it counts as non-root; the root entry
				// itself is kept.
				while (top != null && top.getAttribute(NavigationAttribute.ROOT) != true) {
					navigationStack.pop()
					top = navigationStack.peek()
				}
				navigationStack.events.toString()
				
				val intent = ApplicationActivity.createReturnIntent(false)
				// Both broadcasts use LocalBroadcastManager, so only receivers registered in this
				// process get them.
				LocalBroadcastManager.getInstance(liveTvFragment.activity!!).sendBroadcast(intent)
				
				// Receivers must match this action string and the extra key exactly.
				val full_remote_intent = Intent("FULL_REMOTE_SCREEN_TAG")
				full_remote_intent.putExtra("FULL_REMOTE_RESTORE_NAV", true)
				LocalBroadcastManager.getInstance(liveTvFragment.activity!!).sendBroadcast(full_remote_intent)
			}
		}
	}
	
	/**
	 * Keeps the system bars in step with the player controls, but only in landscape. Showing the
	 * controls shows the bars. Hiding them hides the bars, cancels the player's hide timer and
	 * makes its swipe layout invisible. In portrait both callbacks do nothing.
	 */
	internal class ControlsVisibilityListener(fragment: LiveTVFragment_Phone) : PlayerUIFragment.OnControlsVisibilityChangedListener {
		
		val fragment: LiveTVFragment_Phone = fragment
		
		override fun onControlsShown() {
			val liveTvFragment = fragment
			
			if (liveTvFragment.activity != null) {
				if (liveTvFragment.activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					showSystemBars(liveTvFragment.activity!!)
				}
			}
		}
		
		override fun onControlsHidden() {
			val liveTvFragment = fragment
			
			if (liveTvFragment.activity != null) {
				if (liveTvFragment.activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					hideSystemBars(liveTvFragment.activity!!)
					
					// The safe call covers the window after onDestroyView has nulled
					// playerFragment.
					liveTvFragment.playerFragment?.let {
						it.hideTimer?.cancel()
						it.swipeableLayout.visibility = View.INVISIBLE
					}
				}
			}
		}
	}
	
	// Channel list
	var channelList: RecyclerView? = null
	/**
	 * Recreated on each onCreateView and nulled in onDestroyView; callbacks either null-check it
	 * or assume it exists.
	 */
	var channelAdapter: ChannelCellListAdapter? = null
	
	// Player
	var playerFragment: LivePlayerUIFragment? = null
	/**
	 * The enterFullScreen and exitFullScreen methods rewrite this container's layout params and
	 * constraints.
	 */
	var playerContainer: RelativeLayoutInterceptTouch? = null
	/**
	 * The enterFullScreen and exitFullScreen methods clone this ConstraintLayout's constraints
	 * into a ConstraintSet and apply them back.
	 */
	var rootLayout: ConstraintLayout? = null
	
	// Others
	var epgTask: GetLiveTvEpgTask? = null
	/**
	 * Built lazily by the parentalControl getter and cached from then on.
	 */
	var parentalOverride: UnlockedChannelEventParentalOverride? = null
	/**
	 * Source of the last zapped channel id read by onResume and setChannelList; also stores
	 * per-channel audio and subtitle languages.
	 */
	val lastZappedUseCase: LastZappedChannelUseCase =
		UseCaseAssembler.getLastZappedChannelUseCase()
	/**
	 * Optional owner hook; it is told only about state transitions.
	 */
	var fullScreenDelegate: FullScreenDelegate? = null
	/**
	 * Last full-screen state reported to the delegate. The enter and exit methods flip it, and
	 * onCreateView replays it.
	 */
	var isFullScreen = false
	/**
	 * Executed from a delayed post in onChannelEventSelected. Its handler is cleared on each new
	 * zap and in onStop.
	 */
	val lastChannelTask = LastChannelTask(
		AndroidIrisInterface.parentalControl,
		UseCaseAssembler.getLastZappedChannelUseCase(),
		UseCaseAssembler.getAllChannelsUseCase()
	)
	/**
	 * Set by setChannelList only while a player fragment exists: true for two or more ids. Both
	 * swipe handlers return early when it is false.
	 */
	var hasMultipleChannels: Boolean = false
	
	/**
	 * Overlay hidden again on every zap and swipe.
	 */
	var notSubscribedLayout: View? = null
	
	/**
	 * Event handed to playEvent before a player fragment existed. onCreateView plays it once and
	 * clears it.
	 */
	var pendingEvent: Event? = null
	
	/**
	 * Redraws every cell after an EPG refresh. It assumes the adapter exists, which holds between
	 * onCreateView and onDestroyView.
	 */
	override fun onEpgUpdated() {
		channelAdapter!!.notifyDataSetChanged()
	}
	
	/**
	 * The landscape check runs through doAfterOnCreateView, because enterFullScreen and
	 * exitFullScreen dereference the views.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		
		doAfterOnCreateView {
			if (activity != null && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				enterFullScreen()
			} else {
				exitFullScreen()
			}
		}
	}
	
	/**
	 * Builds the views and wires the adapter, the EPG task and the player presenter. Order
	 * matters: the EPG task must exist before the adapter is given it. The player presenter and
	 * its listener must be set before a pending event is played. The stored full-screen state is
	 * replayed to the delegate last.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		toString()
		val capabilityDecisions = CapabilityDecisions.getInstance()
		
		val presenter = LiveTvAssembler.createLiveTvPresenter(
			Assemblers.useCaseAssembler, capabilityDecisions.isChannelFilterEnabled()
		)
		
		// When the extended info screen, found by its tag, is present, orientation follows the
		// device type; otherwise sensor rotation is allowed. The extended info result listener
		// later switches back to SENSOR.
		if (requireActivity().supportFragmentManager
				.findFragmentByTag("EXTENDED_INFO_FRAGMENT_TAG") == null
		) {
			setOrientationMode(this@LiveTVFragment_Phone.activity, OrientationMode.SENSOR)
		} else setOrientationMode(this@LiveTVFragment_Phone.activity, OrientationMode.DEVICE_TYPE)
		
		// Drop any child fragment left over from a previous view
		if (childFragmentManager.fragments.size > 0) {
			val fragmentTransaction = childFragmentManager.beginTransaction()
			fragmentTransaction.remove(childFragmentManager.fragments[0])
			fragmentTransaction.commitNow()
		}
		
		val rootView = inflater.inflate(R.layout.fragment_live_tv_phone, container, false)
		playerContainer = rootView.findViewById(R.id.fragment_live_tv_phone_player_container)
		channelList = rootView.findViewById(R.id.fragment_live_tv_phone_channel_list)
		
		rootLayout = rootView.findViewById(R.id.fragment_live_tv)
		notSubscribedLayout = rootView.findViewById(R.id.media_player_not_subscribed_layout)
		val subscribeLinkButton = rootView.findViewById<Button>(R.id.subscribeLinkPlayer)
		// The subscribe link under the not-subscribed overlay appears only when impulse
		// subscription is enabled.
		if (presenter.userFeatures.isImpulseSubscriptionEnabled()) {
			subscribeLinkButton.visibility = View.VISIBLE
		} else subscribeLinkButton.visibility = View.GONE
		subscribeLinkButton.setOnClickListener { openSubscriptionScreen(requireActivity()) }
		// Prepare channel list
		if (epgTask == null) {
			epgTask = GetLiveTvEpgTask(
				UseCaseAssembler.getAllChannelsUseCase(),
				Assemblers.miradaExecutor, { channelAdapter?.notifyDataSetChanged() },
				UseCaseAssembler.getEpgEventsUseCase(),
				parentalControl
			)
			epgTask!!.listeners.add(this)
		}
		// The adapter reads blocking state through the override returned by the parentalControl
		// getter. Turning off change animations avoids a cross-fade on each notifyDataSetChanged.
		channelAdapter = ChannelCellListAdapter(parentalControl)
		channelAdapter!!.epgTask = epgTask
		channelAdapter!!.setHasStableIds(true)
		channelAdapter!!.actionsListener = this
		
		val itemAnimator = channelList!!.itemAnimator
		if (itemAnimator is SimpleItemAnimator) {
			itemAnimator.supportsChangeAnimations = false
		}
		channelList!!.setAdapter(channelAdapter)
		channelList!!.layoutManager = ScrollEnableLinearLayoutManager()
		
		// Both touch callbacks below return false, so touches still reach the player.
		playerContainer!!.setOnInterceptTouchEventListener(this@LiveTVFragment_Phone)
		
		// The player fragment comes from the inflated layout. Without it, no presenter is set up
		// and playEvent keeps queuing into pendingEvent.
		playerFragment =
			childFragmentManager.findFragmentById(R.id.live_tv_player_container) as LivePlayerUIFragment?
		if (playerFragment != null) {
			// A new presenter is built for each view, with this fragment as its listener so player
			// UI callbacks land here.
			playerFragment!!.presenter = LivePlayerUIPresenter(
				playerFragment!!,
				lastZappedUseCase, UseCaseAssembler.getUserFeaturesUseCase(),
				parentalControl
			)
			(playerFragment!!.presenter as LivePlayerUIPresenter).listener = this
			
			// Plays the queued event once and then clears it.
			if (pendingEvent != null) {
				playEvent(pendingEvent)
				pendingEvent = null
			}
			
			// When the presenter already has a channel, its logo is loaded with the generic logo
			// as both placeholder and error image, and its formatted number is shown. Otherwise
			// the generic logo is shown.
			if (playerFragment!!.presenter!!.channel != null) {
				var logo: URLImageLocator?
				var imageLoader: CoilRequestManager
				logo = ImageHelper.getImageLocator(
					playerFragment!!.presenter!!.channel.images, Images.Type.LOGO,
					playerFragment!!.context
				)
				imageLoader = ImageDownloader.with(playerFragment!!.context)
				imageLoader.placeholderRes = R.drawable.generic_channel_logo
				imageLoader.locator = logo
				imageLoader.errorRes = R.drawable.generic_channel_logo
				imageLoader.display(playerFragment!!.channelIcon)
				
				playerFragment!!.channelDial.text = playerFragment!!.presenter!!.channel.getFormattedNumber()
			} else {
				playerFragment!!.channelIcon.setImageResource(R.drawable.generic_channel_logo)
			}
			
			// A missing event shows the "not available" text instead of a title.
			if (playerFragment!!.presenter!!.event != null) {
				playerFragment!!.contentTitle.text = playerFragment!!.presenter!!.event.content.title
			} else {
				playerFragment!!.contentTitle.setText(R.string.live_tv_phone_channel_list_element_event_not_available)
			}
			
			// The watch-on-TV listener and the controls listener are set only when the player
			// fragment exists.
			val presenter = playerFragment!!.presenter as PlayerUIPresenter
			presenter.watchOnTvListener = LiveTvWatchOnTvListener(this)
			playerFragment!!.controlsVisibilityListener = ControlsVisibilityListener(this)
		}
		
		// The safe call skips registration when there is no channel service; onDestroyView removes
		// the listener.
		AndroidIrisInterface.channelService?.addListener(this)
		
		// The stored state is passed on to the delegate without changing isFullScreen.
		if (fullScreenDelegate != null) {
			if (isFullScreen) {
				fullScreenDelegate!!.enterFullScreen()
			} else fullScreenDelegate!!.exitFullScreen()
		}
		
		return rootView
	}
	
	/**
	 * Shows the system bars and re-enables parent scrolling, in case the fragment is destroyed
	 * while full screen.
	 */
	override fun onDestroy() {
		super.onDestroy()
		
		showSystemBars(activity)
		
		// Enables the scroll when the user is moving between screens
		setMainFrameFullScreen(true)
		
		this.toString()
	}
	
	/**
	 * Removes the player child fragment with commitAllowingStateLoss, which still runs after state
	 * has been saved. It then nulls the view fields, stops EPG refreshes and unregisters the
	 * listeners, so later callbacks find these fields null.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		
		val fragmentTransaction = childFragmentManager.beginTransaction()
		fragmentTransaction.remove(playerFragment!!)
		fragmentTransaction.commitAllowingStateLoss()
		
		showSystemBars(activity)
		
		playerFragment = null
		channelAdapter = null
		playerContainer = null
		channelList = null
		// Removes the pending refresh runnable so it cannot fire after the views are gone.
		epgTask!!.handler.removeCallbacks(epgTask!!.refreshRunnable)
		epgTask!!.listeners.remove(this)
		epgTask = null
		
		AndroidIrisInterface.channelService?.removeListener(this)
	}
	
	/**
	 * Showing the bars here keeps hidden landscape bars from carrying over to other screens.
	 */
	override fun onPause() {
		super.onPause()
		
		showSystemBars(activity)
	}
	
	/**
	 * removeCallbacksAndMessages(null) drops every pending last-channel save, so a zap watched for
	 * less than 20 seconds is not recorded.
	 */
	override fun onStop() {
		super.onStop()
		
		lastChannelTask.handler.removeCallbacksAndMessages(null)
	}
	
	/**
	 * Only ChannelService notifications of the listed types rebuild the list, and only while the
	 * fragment is resumed. runOnUiThread moves the rebuild onto the main thread.
	 */
	override fun onNotification(n: ServiceNotification?) {
		// Update the channel list when the channel configuration changes
		val service = n!!.service
		if (service is ChannelService) {
			when (n.type) {
				110, 120, 930 ->
					if (activity != null && isResumed) activity!!.runOnUiThread {
						val capabilityDecisions = CapabilityDecisions.getInstance()
						
						val presenter = LiveTvAssembler.createLiveTvPresenter(
							Assemblers.useCaseAssembler, capabilityDecisions.isChannelFilterEnabled()
						)
						setChannelList(presenter.subscribedLiveChannelIds)
					}
				
				else -> {}
			}
		}
	}
	
	/**
	 * Fills the list once the views exist. If the last zapped channel is missing from the ids,
	 * this also starts the first channel.
	 */
	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		val capabilityDecisions = CapabilityDecisions.getInstance()
		
		val presenter = LiveTvAssembler.createLiveTvPresenter(
			Assemblers.useCaseAssembler, capabilityDecisions.isChannelFilterEnabled()
		)
		setChannelList(presenter.subscribedLiveChannelIds)
	}
	
	/**
	 * Pops the parent back stack on the UI thread; it does nothing once detached.
	 */
	override fun onCloseRequested() {
		if (this.activity == null) return
		
		activity!!.runOnUiThread {
			parentFragmentManager.popBackStack()
		}
	}
	
	/**
	 * Playback start switches to full screen only when the device is already in landscape.
	 */
	override fun onLiveStarted() {
		requireActivity().runOnUiThread {
			// For phone view the channel cells are hidden in landscape mode
			if (this@LiveTVFragment_Phone.activity!!.resources.configuration.orientation
				== Configuration.ORIENTATION_LANDSCAPE
			) this@LiveTVFragment_Phone.enterFullScreen()
		}
	}
	
	/**
	 * Replays the last zapped channel unless a cast session is playing or picture-in-picture
	 * playback is running, then applies the layout for the current orientation.
	 */
	override fun onResume() {
		super.onResume()
		
		// When it is streaming over cast lets not restore the last watched channel
		val castReceiverProxy: CastReceiverProxy? = (activity as ApplicationActivity).castReceiverProxy
		// isStreaming becomes true only when the whole cast chain is non-null and the remote state
		// is PLAYING. Buffering or paused sessions count as not streaming.
		var isStreaming = false
		if (castReceiverProxy != null && castReceiverProxy.sessionManager != null
			&& castReceiverProxy.sessionManager.currentCastSession != null
			&& castReceiverProxy.sessionManager.currentCastSession!!.remoteMediaClient != null
			&& castReceiverProxy.sessionManager.currentCastSession!!.remoteMediaClient!!.playerState == CastReceiverProxy.PLAYER_STATE_PLAYING
		) isStreaming = true
		
		if (!isStreaming) {
			val lastChannelId = lastZappedUseCase.getLastZappedChannelId()
			if (lastChannelId != null) {
				val f = playerFragment?.basicPlayerFragment
				val p = f?.presenter
				
				// True when the host is ApplicationActivity, picture-in-picture is allowed and the
				// basic player presenter reports playing. In that case the replay is skipped so
				// the current playback is not restarted.
				val streaming_in_pip = activity != null
					&& activity is ApplicationActivity
					&& AppConfig.isPictureInPictureAllowed()
					&& playerFragment != null
					&& f != null
					&& p != null
					&& p.isPlaying
				
				if (!streaming_in_pip) {
					// The current event may be null; onChannelEventSelected accepts that.
					onChannelEventSelected(lastChannelId, epgTask!!.getCurrentEvent(lastChannelId))
				}
			}
		}
		
		if (activity != null && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enterFullScreen()
		} else {
			exitFullScreen()
		}
	}
	
	/**
	 * The delegate is told only on the transition into full screen, but the layout work runs on
	 * every call: the list is hidden, parent scrolling is disabled, the controls animate unless in
	 * picture-in-picture, the player fills the root, the title and logo are refreshed and the
	 * input manager is disabled.
	 */
	fun enterFullScreen() {
		if (!isFullScreen) {
			isFullScreen = true
			
			if (fullScreenDelegate != null) {
				fullScreenDelegate!!.enterFullScreen()
			}
		}
		setViewVisibility(View.GONE, channelList)
		
		// Disable the scroll when the users plays a program
		setMainFrameFullScreen(false)
		
		if (playerFragment != null && !playerFragment!!.isInPictureInPicture) {
			playerFragment!!.restoreControlsVisibility()
			val player = playerFragment!!
			runOnViewLifecycle(player) { player.animateControls() }
		}
		
		// MATCH_PARENT plus clearing every constraint of the container makes it fill the root;
		// exitFullScreen rebuilds the constraints.
		playerContainer!!.layoutParams =
			ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		val set = ConstraintSet()
		set.clone(rootLayout)
		set.clear(playerContainer!!.id)
		set.applyTo(rootLayout)
		
		// playerFragment is dereferenced here without the null check used above.
		playerFragment!!.updateChannelTitle()
		playerFragment!!.loadChannelLogo()
		
		ApplicationActivity.applicationAssembler.inputManager.setEnabled(false)
	}
	
	/**
	 * The delegate is told only on the transition out of full screen. The list, the system bars,
	 * parent scrolling, the controls and the portrait constraints are restored on every call.
	 */
	fun exitFullScreen() {
		if (isFullScreen) {
			isFullScreen = false
			
			if (fullScreenDelegate != null) {
				fullScreenDelegate!!.exitFullScreen()
			}
		}
		setViewVisibility(View.VISIBLE, channelList)
		
		showSystemBars(activity)
		
		// Enables the scroll when the user is moving between screens
		setMainFrameFullScreen(true)
		
		if (playerFragment != null) {
			playerFragment!!.showEndScreen()
			playerFragment!!.setControlsVisible(true)
		}
		
		// Sizes of 0 mean match-constraint, so the ConstraintSet below decides the final sizes.
		playerContainer!!.layoutParams = ConstraintLayout.LayoutParams(0, 0)
		channelList!!.layoutParams = ConstraintLayout.LayoutParams(0, 0)
		
		val set = ConstraintSet()
		set.clone(rootLayout)
		
		// Player
		set.connect(playerContainer!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
		set.connect(playerContainer!!.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
		set.connect(playerContainer!!.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
		
		
		// "H,16:9" derives the height from the width: a container 1080 px wide gets 1080 × 9 / 16
		// = 607.5 px of height before rounding.
		set.setDimensionRatio(playerContainer!!.id, "H,16:9")
		
		// Channel list
		set.connect(channelList!!.id, ConstraintSet.TOP, playerContainer!!.id, ConstraintSet.BOTTOM)
		set.connect(channelList!!.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
		set.connect(channelList!!.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
		set.connect(channelList!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
		
		set.applyTo(rootLayout)
	}
	
	/**
	 * Returning false leaves touch handling to the child views.
	 */
	override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
		return false
	}
	
	/**
	 * Finds the track in the SUBTITLE tracks and stores its language for the adapter's selected
	 * channel. A missing track or the ISO 639 "und" (undetermined) code stores null instead.
	 */
	override fun onChannelSelected(trackId: String) {
		val tracksManager = playerFragment!!.basicPlayerFragment.presenter.tracksManager
		val track = PlayerHelper.findTrack(tracksManager, trackId, Player.TrackType.SUBTITLE)
		if (track != null && !"und".equals(track.language, ignoreCase = true)) {
			// The track is looked up with trackId, but the language is saved under the adapter's
			// selected channel.
			lastZappedUseCase.saveSubtitleLanguage(
				channelAdapter!!.selectedChannelId,
				PlayerUtil.toLanguageCode(track.language)
			)
		} else {
			lastZappedUseCase.saveSubtitleLanguage(channelAdapter!!.selectedChannelId, null)
		}
	}
	
	/**
	 * Same flow for AUDIO tracks: the language code is saved for the adapter's selected channel,
	 * and null is stored when no track matches or the language is "und".
	 */
	override fun onChannelChanged(trackId: String) {
		val tracksManager = playerFragment!!.basicPlayerFragment.presenter.tracksManager
		val track = PlayerHelper.findTrack(tracksManager, trackId, Player.TrackType.AUDIO)
		
		// Set language code for selected channel
		if (track != null && !"und".equals(track.language, ignoreCase = true)) {
			lastZappedUseCase.saveAudioLanguage(
				channelAdapter!!.selectedChannelId,
				PlayerUtil.toLanguageCode(track.language)
			)
		} else {
			lastZappedUseCase.saveAudioLanguage(channelAdapter!!.selectedChannelId, null)
		}
	}
	
	/**
	 * Works only in landscape (or when detached) and only with more than one channel. It zaps to
	 * the next id in a freshly fetched list and wraps past the end.
	 */
	override fun onNextChannelSwipe() {
		Logger.info("ux_test", "live_swipe")
		if (!hasMultipleChannels) return // Nothing to swipe
		
		if (activity != null) {
			if (activity!!.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
				return
			}
		}
		
		if (notSubscribedLayout != null) notSubscribedLayout!!.visibility = View.INVISIBLE
		
		// Load the current selected channel from it's index
		val channel = playerFragment!!.presenter!!.channel ?: return
		
		val currentlySelectedChannelId = channel.id
		// Get the updated cannel list to navigate through it
		val capabilityDecisions = CapabilityDecisions.getInstance()
		
		val presenter = LiveTvAssembler.createLiveTvPresenter(
			Assemblers.useCaseAssembler, capabilityDecisions.isChannelFilterEnabled()
		)
		val channelIds = presenter.subscribedLiveChannelIds
		
		// Index after the matching channel, or the first position when nothing matches
		var nextIndex = 0
		// Example with ids [A,B,C]: current B gives nextIndex 2, so C plays. Current C gives 3,
		// which equals size, so A plays with selectedIndex 0. A current id not in the list leaves
		// nextIndex 0, so A plays.
		for (tempChannelIndex in channelIds.indices) {
			// If we find a matching channel, we select the one after it
			if (channelIds[tempChannelIndex] == currentlySelectedChannelId) {
				nextIndex = tempChannelIndex + 1
				break
			}
		}
		
		var selectedIndex = 0 // Initialized with the first position.
		// We swipe to the next channel, wrapping around to the first one
		if (nextIndex < channelIds.size) {
			onChannelEventSelected(channelIds[nextIndex], epgTask!!.getCurrentEvent(channelIds[nextIndex]))
			selectedIndex = nextIndex
		} else if (nextIndex == channelIds.size) {
			onChannelEventSelected(channelIds[0], epgTask!!.getCurrentEvent(channelIds[0]))
		}
		
		// The list selection and scroll follow the zapped index; in the wrap case the index stays
		// 0.
		channelAdapter!!.setSelectedChannel(channelIds[selectedIndex])
		channelList!!.scrollToPosition(selectedIndex)
		
		playerFragment!!.updateChannelTitle()
		playerFragment!!.loadChannelLogo()
		playerFragment!!.updateChannelDial()
		
		playerFragment?.let { player ->
			player.restoreControlsVisibility()
			runOnViewLifecycle(player) { player.animateControls() }
		}
	}
	
	/**
	 * Mirrors the next-channel swipe in the other direction, with the same landscape and
	 * channel-count guards.
	 */
	override fun onPreviousChannelSwipe() {
		Logger.info("ux_test", "live_swipe")
		if (!hasMultipleChannels) return // Nothing to swipe
		
		if (activity != null) {
			if (activity!!.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
				return
			}
		}
		
		if (notSubscribedLayout != null) notSubscribedLayout!!.visibility = View.INVISIBLE
		
		// Load the current selected channel from its index
		val channel = playerFragment!!.presenter!!.channel ?: return

		val currentlySelectedChannelId = channel.id
		
		// Get the updated cannel list to navigate through it
		val capabilityDecisions = CapabilityDecisions.getInstance()
		
		val presenter = LiveTvAssembler.createLiveTvPresenter(
			Assemblers.useCaseAssembler, capabilityDecisions.isChannelFilterEnabled()
		)
		val channelIds = presenter.subscribedLiveChannelIds
		
		var selectedIndex = 0 // Initialized with the first position.
		// Example with ids [A,B,C]: current B gives index 0, so A plays. Current A gives -1, which
		// wraps to index 2, so C plays. An id not in the list leaves index 0, so A plays.
		for (tempChannelIndex in channelIds.indices) {
			// If we find a matching channel, we select it
			if (channelIds[tempChannelIndex] == currentlySelectedChannelId) {
				selectedIndex = tempChannelIndex - 1
				break
			}
		}
		
		// We swipe to the previous channel
		if (selectedIndex >= 0) {
			onChannelEventSelected(channelIds[selectedIndex], epgTask!!.getCurrentEvent(channelIds[selectedIndex]))
		} else {
			selectedIndex = channelIds.size - 1
			onChannelEventSelected(channelIds[selectedIndex], epgTask!!.getCurrentEvent(channelIds[selectedIndex]))
		}
		
		channelAdapter!!.setSelectedChannel(channelIds[selectedIndex])
		channelList!!.scrollToPosition(selectedIndex)
		
		playerFragment!!.updateChannelTitle()
		playerFragment!!.loadChannelLogo()
		playerFragment!!.updateChannelDial()
		
		playerFragment?.let {
			it.restoreControlsVisibility()
		}
	}
	
	/**
	 * Returning false does not consume the touch.
	 */
	override fun onTouchEvent(event: MotionEvent): Boolean {
		return false
	}
	
	/**
	 * Forwards the event and offset to the player's helper; it is ignored when there is no player.
	 */
	override fun onEventSelected(
		event: Event,
		offset: Int
	) {
		if (playerFragment != null) {
			playerFragment!!.launchPlayerHelper(this, event, offset)
		}
	}
	
	/**
	 * Chooses between three outcomes: the adult-disabled message, a parental PIN popup that opens
	 * extended info once unlocked, or extended info directly.
	 */
	override fun onChannelEventClicked(event: Event) {
		Logger.info("ux_test", "live_ei")
		
		// playingSameEvent is true only when the player is not buffering and its current event
		// equals the clicked one. A NullPointerException anywhere in that chain counts as false.
		val playingSameEvent = try {
			!playerFragment!!.basicPlayerFragment.presenter.isBuffering
				&& playerFragment!!.basicPlayerFragment.presenter
				.currentEvent == event
		} catch (e: NullPointerException) {
			false
		}
		
		// The parentalControl getter always returns an UnlockedChannelEventParentalOverride, so
		// this cast holds.
		val parentalStatus = (parentalControl as UnlockedChannelEventParentalOverride).checkEvent(event)
		// ADULT_DISABLED is checked before playingSameEvent, so that message shows even for the
		// event already on screen; other blocked statuses skip the popup when that event is
		// playing.
		if (parentalStatus === BlockingStatus.ADULT_DISABLED) {
			ParentalControlUIHelper.showAdultDisabledMessage(this.context, this)
		} else if (!playingSameEvent && parentalStatus.isBlocked) {
			// Only the first popup callback is supplied; it opens extended info after a successful
			// unlock.
			ParentalControlUIHelper.showParentalPopup(
				activity,
				ParentalPopupListener(
					{ showExtendedInfo(event) }, null, null
				)
			)
		} else {
			showExtendedInfo(event)
		}
	}
	
	/**
	 * Redraws the cells when the adapter exists.
	 */
	override fun onChannelListInvalidated() {
		if (channelAdapter != null) channelAdapter!!.notifyDataSetChanged()
	}
	
	/**
	 * Central zap path: it hides the overlay, stores the channel as last zapped, schedules the
	 * delayed last-channel task, re-targets the EPG task, selects the cell, then pushes channel
	 * and event to the player and streams or reports an error.
	 */
	override fun onChannelEventSelected(channelId: String, event: Event?) {
		if (notSubscribedLayout != null) notSubscribedLayout!!.visibility = View.INVISIBLE
		lastZappedUseCase.setLastZappedChannel(channelId, false)
		
		// Remember the zapped channel once it has been watched for a while
		lastChannelTask.handler.let {
			it.removeCallbacksAndMessages(null)
			it.postDelayed(
				{ lastChannelTask.execute(channelId, event) },
				20000L
			)
		}
		
		// Pass the channelId to the Epg task
		if (epgTask != null) epgTask!!.setChannelId(channelId)
		
		if (channelAdapter != null) channelAdapter!!.setSelectedChannel(channelId)
		
		// The channel and event reach the presenter before the URL check, so the player shows them
		// even when the stream cannot start.
		if (playerFragment != null) {
			val channel = LiveHelper.getChannel(channelId)
			playerFragment!!.presenter!!.onChannelSelected(channel)
			playerFragment!!.presenter!!.onEventReady(event)
			
			// validUrl needs a channel that was found, a non-null playable and a non-empty URL.
			var validUrl = channel != null
			if (validUrl) {
				val playable = channel!!.playable
				validUrl = playable != null && !TextUtils.isEmpty(playable.url)
			}
			
			if (validUrl) {
				// The presenter is passed only if it implements ZapStreamInterface; otherwise null
				// is passed.
				ZapStreamTask(
					channel, event, lastZappedUseCase,
					playerFragment!!.presenter as? ZapStreamTask.ZapStreamInterface
				).execute()
			} else {
				// Error path: it shows a popup, sends a failed playback event to the metrics
				// service, stops playback and shows the error on the player.
				showErrorPopup(
					childFragmentManager, R.string.iris_error_player_url,
					R.string.iris_error_player_url_generic_code, null
				)
				val code = getString(R.string.iris_error_player_url_generic_code)
				val errorMessage = getString(R.string.iris_error_player_url)
				
				val service: Service? = AndroidIrisInterface.purchaseService
				// Locking on MetrixHelper's class keeps the playbackStarted reset and the event
				// send from interleaving with other code that locks the same class.
				synchronized(MetrixHelper::class.java) {
					val playbackType = PlaybackEventInfo.PlaybackType.TV
					val info = MetrixHelper.createPlaybackEventInfo(playbackType, event, service as PurchaseRepository?)
					info.channel = channel
					info.type = playbackType
					info.playTime = Date()
					// playbackStarted is reset to false because no stream began.
					MetrixHelper.playbackStarted = false
					val wrapper = MetrixServiceWrapper.getInstance()
					info.errorCode = code
					info.errorMessage = errorMessage
					wrapper.sendEvent(BrireRiaEventBuilder.playbackEvent(info, null) as HashMap<String, Any?>)
				}
				
				playerFragment!!.presenter!!.stopPlayback(false)
				// Inform the user that the channel is not available:
				val player = playerFragment!!
				val message = getString(R.string.iris_error_player_url)
				val messageCode = getString(R.string.iris_error_player_url_generic_code)
				// The on-player error is tied to the player's view lifecycle.
				runOnViewLifecycle(player) { player.showPlaybackError(message, messageCode) }
			}
		}
	}
	
	/**
	 * Updates what the player shows, without zapping.
	 */
	override fun updateChannelInfo(channel: Channel?, event: Event?) {
		if (playerFragment != null) {
			playerFragment!!.presenter!!.onChannelSelected(channel)
			playerFragment!!.presenter!!.onEventReady(event)
		}
	}
	
	override fun onBackRequested() {}
	
	/**
	 * Recomputes the player's blocked state; this assumes the player fragment exists.
	 */
	override fun onBlockingChanged() {
		playerFragment!!.presenter!!.updateBlockedState()
	}
	
	/**
	 * Same recomputation as onBlockingChanged, triggered by a parental settings change.
	 */
	override fun onParentalSettingsChanged() {
		playerFragment!!.presenter!!.updateBlockedState()
	}
	
	/**
	 * Forwards the event to the presenter. It is queued in pendingEvent only when there is no
	 * player fragment; if the player exists but has no presenter, the event is dropped.
	 */
	fun playEvent(event: Event?) {
		if (playerFragment != null) {
			if (playerFragment!!.presenter != null) {
				playerFragment!!.presenter!!.onEventReady(event)
			}
		} else pendingEvent = event
	}
	
	/**
	 * Built once from the "LIVE_TV_EVENT" argument. API 33 and later use the typed
	 * getSerializable; older versions check the type by hand. A missing or wrong-typed argument
	 * gives a null event. The result is cached, so later argument changes are not seen.
	 */
	val parentalControl: ParentalControl
		get() {
			if (parentalOverride == null) {
				val args = this.arguments
				var event: Event? = null
				
				if (args != null) {
					if (Build.VERSION.SDK_INT >= 33) {
						event = args.getSerializable("LIVE_TV_EVENT", Event::class.java)
					} else {
						val serialized = args.getSerializable("LIVE_TV_EVENT")
						if (serialized is Event) {
							event = serialized
						}
					}
				}
				
				parentalOverride = UnlockedChannelEventParentalOverride(
					AndroidIrisInterface.parentalControl,
					event
				)
			}
			
			return parentalOverride!!
		}
	
	/**
	 * Does nothing when detached or when the event has no content. Otherwise it opens the extended
	 * info screen on top of the application container and restores sensor orientation when that
	 * screen returns a result.
	 */
	fun showExtendedInfo(event: Event) {
		if (activity == null) return
		
		val content = event.content ?: return
		
		val bundle = ExtendedInfoContract.createBundle(
			content.id, event.id, DeliveryHelper.getContentSubtitle(
				content,
				context
			), null
		)
		val extendInfoFragment = ScreenFactory.createScreen(bundle)
		extendInfoFragment.fragmentResultListener = { _, _ ->
			setOrientationMode(activity, OrientationMode.SENSOR)
		}
		
		// Reports the move from the live player to extended info to the metrics service.
		val transitionInfo: TransitionInfo = MetrixServiceWrapper.createTransitionInfoWithFlags(
			"LivePlayer",
			"APP", false,
			null, "ExtendedInfo", "APP", "Nav", true, null
		)
		MetrixServiceWrapper.getInstance().trackTransition(transitionInfo)
		
		val builder = NavigationEventBuilder()
		builder.setAction(NavigationAction.DELIVERY_SELECTED)
		builder.setName("ExtendedInfo")
		builder.setLabel(DeliveryHelper.getContentSubtitle(event.content, context))
		builder.setScreen(NavigationScreen.EXTENDED_INFO)
		builder.setRoot(false)
		builder.setSection(NavigationSection.LivePlayer)
		val navigationEvent = builder.build()
		// The navigation entry is non-root, so WatchOnTvCompletion's unwinding pops it.
		NavigationStack.getInstance().push(navigationEvent)
		
		val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
		// add, rather than replace, keeps this fragment underneath. The tag is the one
		// onCreateView checks to choose the orientation mode.
		fragmentTransaction.add(
			R.id.application_screen_container, extendInfoFragment,
			"EXTENDED_INFO_FRAGMENT_TAG"
		)
		// Being on the back stack lets Back close extended info.
		fragmentTransaction.addToBackStack(null)
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		fragmentTransaction.commit()
	}
	
	/**
	 * If a cast session is playing or buffering live content, it only shows the channel info on
	 * the local player and selects the cell. Otherwise, or when contentIsLive throws
	 * JSONException, it plays the event locally.
	 */
	override fun onPlayEventRequested(channelId: String, event: Event?) {
		// When live content is already being cast, only show the channel info and select it
		val castReceiverProxyProvider: CastReceiverProxyProvider? = activity as ApplicationActivity?
		
		if (castReceiverProxyProvider != null && castReceiverProxyProvider.castReceiverProxy != null
			&& castReceiverProxyProvider.castReceiverProxy.sessionManager.currentCastSession != null
			&& castReceiverProxyProvider.castReceiverProxy.sessionManager.currentCastSession!!.remoteMediaClient != null
		) {
			val playerState = castReceiverProxyProvider.castReceiverProxy.sessionManager.currentCastSession!!.remoteMediaClient!!.playerState
			try {
				if ((
						playerState == CastReceiverProxy.PLAYER_STATE_PLAYING
							|| playerState == CastReceiverProxy.PLAYER_STATE_BUFFERING
						) && ChromecastHelper.contentIsLive(
						castReceiverProxyProvider.castReceiverProxy.sessionManager.currentCastSession!!.remoteMediaClient!!.mediaInfo
					)
				) {
					val channel = LiveHelper.getChannel(channelId)
					playerFragment!!.basicPlayerFragment.showChannelInfo(channel, event)
					if (channelAdapter != null) channelAdapter!!.setSelectedChannel(channelId)
				} else playEvent(event)
			} catch (e: JSONException) {
				e.printStackTrace()
				playEvent(event)
			}
		} else playEvent(event)
	}
	
	/**
	 * true re-enables the parent's scrolling and false disables it, each through animateLayout on
	 * the parent's container. Nothing happens when the parent is not MainFrameScreenFragment or
	 * has no container.
	 */
	fun setMainFrameFullScreen(value: Boolean) {
		// reset the main frame screen nested scroll view if
		// they are displaying the fullscreen
		if (parentFragment is MainFrameScreenFragment) {
			val fragment = parentFragment as MainFrameScreenFragment
			if (value) {
				val nestedScrollingView = fragment.fragmentContainer
				if (nestedScrollingView != null) {
					animateLayout(nestedScrollingView, false) { fragment.enableScroll() }
				}
			} else {
				val nestedScrollingView = fragment.fragmentContainer
				if (nestedScrollingView != null) {
					animateLayout(nestedScrollingView, false) { fragment.disableScroll() }
				}
			}
		}
	}
	
	/**
	 * Has three cases. An empty list clears the stored last channel, stops live playback and sets
	 * no channel. A last zapped id that is missing or not in the list zaps to the first id.
	 * Otherwise the adapter only updates its selection, since onResume replays the last channel.
	 * Each case then updates the swipe layout, the no-channels message and the EPG task.
	 */
	fun setChannelList(channelIds: List<String>) {
		
		var lastZappedChannelId = lastZappedUseCase.getLastZappedChannelId()
		
		if (channelIds.isEmpty()) {
			// The profile id is null when there is no active profile and is passed to clear as it
			// is.
			val profileId = lastZappedUseCase.profileRepository.getActiveProfile()?.id
			lastZappedUseCase.lastChannelRepository.clear(profileId)
			
			if (playerFragment != null) {
				val livePlayerFragment = playerFragment
				val basicPlayerFragment = livePlayerFragment!!.basicPlayerFragment
				
				val livePresenter = livePlayerFragment.presenter
				val basicPresenter = basicPlayerFragment.presenter
				// Playback is only stopped when the underlying player is live.
				if (livePresenter != null && basicPresenter != null && basicPresenter.contentType == BasicPlayerUIContract.PlayerContentType.LIVE) {
					livePresenter.stopPlayback(false)
				}
			}
			
			lastZappedChannelId = null
		} else if (lastZappedChannelId == null || !channelIds.contains(lastZappedChannelId)) {
			// Example: with ids [X,Y] and last zapped Z, X plays and the list scrolls to position
			// 0.
			lastZappedChannelId = channelIds[0]
			
			if (channelAdapter != null) {
				channelAdapter!!.items = channelIds
				channelAdapter!!.setSelectedChannel(lastZappedChannelId)
				channelAdapter!!.notifyDataSetChanged()
			}
			
			// Before onCreateView the EPG task can be null, in which case the event passed is
			// null.
			onChannelEventSelected(
				lastZappedChannelId,
				if (epgTask != null
				) epgTask!!.getCurrentEvent(lastZappedChannelId)
				else null
			)
			
			// channelList is assumed to exist, so this path needs the views to be created.
			channelList!!.scrollToPosition(channelIds.indexOf(lastZappedChannelId))
		} else {
			if (channelAdapter != null) {
				channelAdapter!!.items = channelIds
				channelAdapter!!.setSelectedChannel(lastZappedChannelId)
				channelAdapter!!.notifyDataSetChanged()
			}
			
			channelList!!.scrollToPosition(channelIds.indexOf(lastZappedChannelId))
		}
		
		// Without a player fragment, hasMultipleChannels keeps its previous value.
		if (playerFragment != null) {
			hasMultipleChannels = channelIds.size > 1
			
			if (hasMultipleChannels) playerFragment!!.liveTvSwipeLayout.visibility = View.VISIBLE
			else playerFragment!!.liveTvSwipeLayout.visibility = View.GONE
		}
		
		// The no-channels container is visible only for an empty list.
		if (view != null) {
			setViewVisibility(
				if (channelIds.isEmpty()) View.VISIBLE else View.GONE, view!!.findViewById<View>(
					R.id.fragment_live_tv_phone_error_no_channels_container
				)
			)
		}
		
		// The EPG task follows the chosen channel, which may be null, and refreshes immediately.
		if (epgTask != null) {
			epgTask!!.setChannelId(lastZappedChannelId)
			epgTask!!.refresh()
		}
	}
}
