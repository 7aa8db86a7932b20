/*
 * Drives the set-top-box remote-control screen. It shows one of several exclusive screens (error,
 * standby, loading, external app, or live/playback content) when the presenter asks for it, and it
 * forwards user input from the trickplay, seek, volume, episode and channel-search controls. Two
 * presenters share the work. The parent `presenter` handles navigation, tabs, search and playback
 * requests. The fragment's own `remotePresenter` gets status callbacks because it is registered as
 * a listener on the RemoteControlStatusManager singleton, and commands reach that singleton
 * directly, often wrapped in remotePresenter.runCommand. Registration happens in onViewCreated and
 * onResume and is undone in onPause. The same calls flip isViewReady and isForeground, and the
 * PlaybackContinuityHelper is dropped on pause and rebuilt on resume. The PIN and error dialogs
 * are kept in fields so that a second one of the same kind is not stacked on an open one.
 */
package tv.mirada.iris.android.televisa.remoteControl.oldRemote.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.Date

import kotlinx.coroutines.launch

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.common.ChannelSearchAdapter
import tv.mirada.iris.android.androidcomponents.common.LanguagePopupDialog
import tv.mirada.iris.android.androidcomponents.utility.AudioHelper
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener
import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper
import tv.mirada.iris.android.androidcomponents.utility.SetTopBoxPinHelper
import tv.mirada.iris.android.androidcomponents.utility.SubtitleHelper
import tv.mirada.iris.android.androidcomponents.utility.showAssetExpiredWarning
import tv.mirada.iris.android.androidcomponents.utility.showErrorPopup
import tv.mirada.iris.android.androidcomponents.utility.showFullScreen
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.RemoteControlFullNewBinding
import tv.mirada.iris.android.televisa.navigation.NavigationHelper
import tv.mirada.iris.android.televisa.remoteControl.customViews.RemoteContentInfo
import tv.mirada.iris.android.televisa.remoteControl.customViews.RemoteTrickplays
import tv.mirada.iris.android.televisa.remoteControl.customViews.RemoteVolumeAndExtraButtons
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.contract.RemoteContract
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.presenter.RemotePresenter
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.wireframe.RemoteControlWireframe
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.channels.ChannelsHelper
import tv.mirada.iris.domain.content.GetFullContentUseCase
import tv.mirada.iris.domain.playable.FindSupportedStreamCombinationUseCaseImpl
import tv.mirada.iris.domain.playable.PlayableAvailabilityUseCaseImpl
import tv.mirada.iris.domain.remote.RemoteControlStatusManager
import tv.mirada.iris.screens.profiles.ProfilesPreferencesImpl
import tv.mirada.iris.uiframework.GetPlayableUseCase
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.domain.InfoPlayable
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.hideKeyboard
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.viewBinding

/**
 * Implements the view contract used by RemotePresenter and the listener interfaces of the three
 * custom views wired in onViewCreated, so every control callback lands here and is routed to one
 * of the two presenters or to the status manager.
 */
class RemoteFragment(remoteControlParent: RemoteContract.Presenter) :
    Fragment(R.layout.remote_control_full_new), RemoteVolumeAndExtraButtons.RemoteVolume,
    RemoteContract.View,
    RemoteContentInfo.ContentInfoListener,
    RemoteTrickplays.TrickplaysListener,
    MiradaLifecycle {

    /**
     *  The presenter of the parent remote control screen.
     */
    private val presenter = remoteControlParent
    /**
     * Bound to the view inflated from R.layout.remote_control_full_new. Views the binding does not
     * expose directly are reached through binding.root.findViewById with safe calls, so a missing
     * id is simply skipped.
     */
    private val binding by viewBinding(RemoteControlFullNewBinding::bind)
    /**
     * Non-null while a PIN dialog is open. showPinPopup and showPinErrorPopup open one only when
     * this is null, and both listener callbacks and dismissPinDialog reset it.
     */
    private var pinDialog: AlertDialog? = null
    /**
     * Set when the set-top-box-unavailable dialog is shown. showStbNotAvailableError does nothing
     * while this is non-null, and only dismissDialogs clears it.
     */
    private var errorDialog: ErrorDialogFragment? = null
    /**
     * Created in onViewCreated. Calling showChannelSearchResults before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channelSearchAdapter: ChannelSearchAdapter
    /**
     * Last list handed to the adapter. It is compared with list equality, so an equal result list
     * does not reset the adapter.
     */
    private var channels: List<Channel> = ArrayList()
    /**
     * Created once per fragment instance. The same presenter, which holds this fragment as both
     * view and wireframe target, is reused across view recreation and pause/resume cycles.
     */
    private val remotePresenter: RemotePresenter? = RemotePresenter(this, RemoteControlWireframe(this))

    ////// START LIFECYCLE IMPLEMENTATION
    override fun onStart() {
        super.onStart()
        // Read again on every start. onButtonClick passes these values as the step for rewind and
        // forward.
        remotePresenter?.forwardTime = resources.getInteger(R.integer.remote_control_forward_time)
        remotePresenter?.rewindTime = resources.getInteger(R.integer.remote_control_rewind_time)
    }

    override fun onPause() {
        super.onPause()
        // Removing the presenter from the singleton's listener list stops status callbacks while
        // paused. onViewCreated and onResume add it back.
        remotePresenter?.let {
            // onResume rebuilds the helper when this is null, so each resume after a pause gets a
            // fresh one.
            it.playbackContinuityHelper = null
            it.isViewReady = false
            it.isForeground = false
            RemoteControlStatusManager.getInstance().listeners.remove(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Mirrors onPause. The contains check prevents a second registration when onViewCreated
        // has already added the presenter just before the first resume.
        remotePresenter?.let {
            it.isViewReady = true
            val listeners = RemoteControlStatusManager.getInstance().listeners
            if (!listeners.contains(it)) {
                listeners.add(it)
            }
            // On the first resume onViewCreated has already built the helper, so this branch only
            // runs after onPause cleared it.
            if (it.playbackContinuityHelper == null) {
                it.playbackContinuityHelper = PlaybackContinuityHelper(
                    it.view,
                    Assemblers.backgroundExecutor,
                    UseCaseAssembler.getPreviousNextEpisodeUseCase(),
                    AndroidIrisInterface.parentalControl,
                    false
                )
            }
            // The flags and listener registration are set before updateStatus and refreshRemote,
            // so both run with the presenter marked ready and in the foreground.
            it.isForeground = true
            it.updateStatus()
        }
        refreshRemote()
    }

    /**
     * Also called at the end of onResume and when the parental popup from showParentalControl
     * completes.
     */
    override fun refreshRemote() {
        remotePresenter?.refreshData()
    }

    /**
     * Same reload as refreshRemote.
     */
    override fun refreshContent() {
        remotePresenter?.refreshData()
    }
    ////// END LIFECYCLE IMPLEMENTATION


    ////// START FRAGMENT LIFECYCLE
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The three custom views report their clicks, seeks and volume changes through mListener,
        // which routes them into the listener methods further down.
        binding.newRemoteVolumeAndExtraButtons.mListener = this
        binding.remoteContentInfo.mListener = this
        binding.newRemoteTrickplays.mListener = this

        channelSearchAdapter = ChannelSearchAdapter(context)
        binding.remoteSearchChannel.setAdapter(channelSearchAdapter)
        // Gaining focus widens the field and opens its dropdown; losing focus shrinks it (see
        // updateSearchLayout).
        binding.remoteSearchChannel.setOnFocusChangeListener { v, hasFocus -> updateSearchLayout(hasFocus) }
        // Hides the soft keyboard using the focused window's token, then searches. Returning true
        // marks the editor action as handled.
        binding.remoteSearchChannel.setOnEditorActionListener { view, i, keyEvent ->
            val inputManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.hideSoftInputFromWindow(
                (activity?.currentFocus?.windowToken),
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            val search = binding.remoteSearchChannel.text.toString()
            // Empty text starts no search, but the keyboard is still hidden.
            if (search.isNotEmpty()) {
                presenter.searchForChannel(search)
            }
            true
        }

        // Opens the dropdown with whatever the adapter currently holds, after telling the parent
        // presenter the field was tapped.
        binding.remoteSearchChannel.setOnClickListener {
            presenter.onSearchClicked()
            binding.remoteSearchChannel.showDropDown()
        }

        // Tapping the content area outside the field ends the channel search.
        binding.remoteContentScreen.setOnClickListener {
            presenter.stopChannelSearch()
        }

        // If the adapter returns no item, channelSelected receives null.
        binding.remoteSearchChannel.setOnItemClickListener { _, _, position, _ ->
                presenter.channelSelected(channelSearchAdapter.getItem(position)?.channel)
        }

        binding.root.findViewById<View>(R.id.full_remote_contol_big_standby_button)?.setOnClickListener {
            presenter.stbNotAvailable()
        }

        // Registration is repeated here so that status updates can reach the presenter before the
        // first onResume. The contains check keeps the listener list free of duplicates.
        remotePresenter?.let { remotePresenter ->
            remotePresenter.isViewReady = true
            val listeners = RemoteControlStatusManager.getInstance().listeners
            if (!listeners.contains(remotePresenter)) {
                listeners.add(remotePresenter)
            }
            // Creates the shared ChannelsHelper lazily. The check-and-create runs under a lock on
            // the class object, so two threads cannot both create an instance.
            val channelsHelper = synchronized(ChannelsHelper::class.java) {
                if (ChannelsHelper.instance == null) {
                    ChannelsHelper.instance = ChannelsHelper()
                }
                ChannelsHelper.instance
            }
            remotePresenter.channelsHelper = channelsHelper
            // The presenter gets channelsHelper before refreshData, and its continuity helper
            // before initialize and updateStatus run.
            remotePresenter.refreshData()
            remotePresenter.playbackContinuityHelper = PlaybackContinuityHelper(
                remotePresenter.view,
                Assemblers.backgroundExecutor,
                UseCaseAssembler.getPreviousNextEpisodeUseCase(),
                AndroidIrisInterface.parentalControl,
                false
            )
            remotePresenter.initialize()
            remotePresenter.updateStatus()
        }
    }
    ////// END FRAGMENT LIFECYCLE


    ////// START CONTRACT IMPLEMENTATION
    override fun showErrorState() {
        // Error state: hides the search field, the content screen and the profile badge, and
        // leaves the error overlay as the only one shown.
        binding.remoteSearchChannel.visibility = View.GONE
        binding.remoteContentScreen.visibility = View.GONE
        updateProfile(View.GONE, null)

        // Every state method sets at most one of these four overlays (standby, loading, external
        // app, error) visible and hides the rest. showLiveState and showPlaybackState hide all
        // four.
        binding.root.findViewById<View>(R.id.remoteStandbyScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteExternalAppScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteErrorScreen)?.visibility = View.VISIBLE

        presenter.showNavigationBar()
        presenter.showTabs()
    }

    override fun showStbNotAvailableError() {
        // No dialog is shown while the fragment is not resumed or while a previous one is still
        // recorded. errorDialog is null at this point, so dismissDialogs only closes an open PIN
        // dialog.
        if(isResumed && errorDialog == null) {
            dismissDialogs()
            // styling lives on ErrorDialogFragment itself, so it is reset here to the default to
            // keep a style set elsewhere from applying to this dialog.
            ErrorDialogFragment.styling = unnamed.DefaultCallback(7)
            // Arguments are title, message, a null slot and the error code, all passed as string
            // resources.
            val error = ErrorDialogFragment.newInstanceWithResources(
                null,
                R.string.iris_error_tv_stb_not_available,
                null,
                R.string.iris_error_tv_stb_not_available_code
            )
            error.listener = ErrorDialogFragment.ErrorDialogInterface {
                // Confirming toggles the set-top box bridge instead of just closing.
                SetTopBoxPinHelper.toggleStbBridge(context)
            }
            // Shown through childFragmentManager, so it is attached to this fragment rather than
            // to the activity.
            error.show(childFragmentManager, null)
            errorDialog = error
        }
    }

    override fun showExternalAppState() {
        // Unlike showErrorState, this leaves the search field's visibility untouched.
        binding.remoteContentScreen.visibility = View.GONE
        updateProfile(View.GONE, null)

        binding.root.findViewById<View>(R.id.remoteErrorScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteStandbyScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteExternalAppScreen)?.visibility = View.VISIBLE
        presenter.showTabs()
        presenter.showNavigationBar()
        presenter.setupErrorView()
    }

    /**
     * Not part of the contract. It shows the external-app overlay without hiding the others.
     */
    fun showExternalAppScreen() {
        binding.root.findViewById<View>(R.id.remoteExternalAppScreen)?.visibility = View.VISIBLE
    }

    /**
     * Overlays the loading screen without changing any other view. onControlsUpdated removes it.
     * The PIN and episode flows show it while waiting for a result.
     */
    override fun showLoadingScreen() {
        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.VISIBLE
    }

    override fun onControlsUpdated() {
        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.GONE
    }

    /**
     * Unlike the other states, standby does not ask the parent to show the navigation bar.
     */
    override fun showStandbyState() {
        binding.remoteContentScreen.visibility = View.GONE
        updateProfile(View.GONE, null)

        binding.root.findViewById<View>(R.id.remoteErrorScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteStandbyScreen)?.visibility = View.VISIBLE
        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteExternalAppScreen)?.visibility = View.GONE
        presenter.showTabs()
        presenter.onStandbyShown()
    }

    override fun showLoadingState() {
        binding.remoteContentScreen.visibility = View.GONE
        updateProfile(View.GONE, null)
        // Hidden explicitly as well as through updateProfile, whose result depends on the cached
        // profile list.
        binding.remoteProfile.visibility = View.GONE

        binding.root.findViewById<View>(R.id.remoteStandbyScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteErrorScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteExternalAppScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.VISIBLE
        presenter.showNavigationBar()
        presenter.showTabs()
    }

    /**
     * Live state: clears the error overlay first, then shows the content, the search field and the
     * badge for profileId. The tabs are not touched here.
     */
    override fun showLiveState(
        status: PlaybackStatus,
        epg: Content?,
        channel: Channel?,
        recording: Recording?,
        delivery: ContentDelivery?,
        position: Date?,
        fullScreen: Boolean,
        profileId: String?,
    ) {
        binding.root.findViewById<View>(R.id.remoteErrorScreen)?.visibility = View.GONE
        binding.remoteContentScreen.visibility = View.VISIBLE
        binding.remoteSearchChannel.visibility = View.VISIBLE
        updateProfile(View.VISIBLE, profileId)

        binding.root.findViewById<View>(R.id.remoteStandbyScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteExternalAppScreen)?.visibility = View.GONE
        presenter.showNavigationBar()

        // All three custom views get the same status snapshot. They differ only in the restricted
        // flag that is passed to the content info view.
        binding.newRemoteTrickplays.bindStatus(status, delivery, epg, recording, channel, fullScreen)
        // true marks the restricted state of live content. showPlaybackState passes false with
        // otherwise the same arguments.
        binding.remoteContentInfo.updateContentInfo(
            true,
            epg,
            channel,
            recording,
            delivery,
            status,
            fullScreen,
            position
        )
        binding.newRemoteVolumeAndExtraButtons.bindPlayback(status, delivery, epg, recording, fullScreen)
    }

    override fun showPlaybackState(
        status: PlaybackStatus,
        epg: Content?,
        channel: Channel?,
        recording: Recording?,
        delivery: ContentDelivery?,
        position: Date?,
        fullScreen: Boolean,
        profileId: String?,
    ) {

        // Returns before touching the binding or presenter when the fragment is not attached to an
        // activity. showLiveState has no such check.
        if(!isAdded)
            return

        binding.root.findViewById<View>(R.id.remoteErrorScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteStandbyScreen)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.remoteExternalAppScreen)?.visibility = View.GONE
        binding.remoteContentScreen.visibility = View.VISIBLE
        binding.remoteSearchChannel.visibility = View.VISIBLE
        updateProfile(View.VISIBLE, profileId)

        binding.root.findViewById<View>(R.id.remoteLoadingScreen)?.visibility = View.GONE
        presenter.showNavigationBar()

        binding.newRemoteTrickplays.bindStatus(status, delivery, epg, recording, channel, fullScreen)
        binding.remoteContentInfo.updateContentInfo(
            false,
            epg,
            channel,
            recording,
            delivery,
            status,
            fullScreen,
            position
        )
        binding.newRemoteVolumeAndExtraButtons.bindPlayback(status, delivery, epg, recording, fullScreen)
    }

    override fun showErrorPopup() {
        // The qualified name refers to the imported top-level helper, not this member of the same
        // name.
        tv.mirada.iris.android.androidcomponents.utility.showErrorPopup(this)
    }

    override fun playContent(content: Content, delivery: ContentDelivery?, forceOpen: Boolean) {
        // Playback requests go to the parent presenter, not to remotePresenter.
        presenter.playContent(content, delivery, forceOpen)
    }

    override fun showPinPopup() {
        if (isResumed && pinDialog == null) {
            // Entering a PIN shows the loading overlay and starts the STB id challenge. The
            // challenge result is delivered to the presenter's pinIntroduced. Clearing pinDialog
            // in both callbacks lets a later showPinErrorPopup open a new dialog.
            pinDialog = SetTopBoxPinHelper.showSetTopBoxPinDialog(
                requireActivity(),
                object : PinPopupListener {
                    override fun onPinEntered(pin: String) {
                        val statusPresenter = remotePresenter!!
                        statusPresenter.view.showLoadingScreen()
                        RemoteControlStatusManager.getInstance()
                            .stbIdChallengeWithPIN(pin, statusPresenter::pinIntroduced)

                        pinDialog = null
                    }

                    override fun onPinCancelled() {
                        pinDialog = null
                    }
                }
            )
            pinDialog?.show()
        }
    }

    override fun showDeliveryOptions(deliveries: ArrayList<ContentDelivery>) {
        DeliveryHelper.showDeliverySelection(context, deliveries) {
        }
    }

    override fun showPinErrorPopup() {
        if (isResumed && pinDialog == null) {
            dismissPinDialog()
            // Uses the same listener behaviour as showPinPopup, but opens the incorrect-PIN dialog
            // so the user can retry.
            pinDialog = SetTopBoxPinHelper.showIncorrectSetTopBoxPinErrorDialog(
                requireActivity(),
                object : PinPopupListener {
                    override fun onPinEntered(pin: String) {
                        val statusPresenter = remotePresenter!!
                        statusPresenter.view.showLoadingScreen()
                        RemoteControlStatusManager.getInstance()
                            .stbIdChallengeWithPIN(pin, statusPresenter::pinIntroduced)

                        pinDialog = null
                    }

                    override fun onPinCancelled() {
                        pinDialog = null
                    }
                }
            )
            pinDialog?.show()
        }
    }

    override fun dismissPinDialog() {
        // Does nothing harmful when no dialog is open, because of the safe call.
        pinDialog?.cancel()
        pinDialog = null
    }

    override fun showChannelSearchResults(channels: List<Channel>) {
        // Shows the field even when the list has not changed. The adapter is only updated when the
        // new list differs by equality.
        binding.remoteSearchChannel.visibility = View.VISIBLE

        if (channels != this.channels) {
            this.channels = channels
            channelSearchAdapter.setChannels(channels)
        }
    }

    override fun hideChannelSearch() {
        binding.remoteSearchChannel.visibility = View.GONE

        // Hiding the search also hides the profile badge, using the same null-id path as the other
        // hiding states.
        updateProfile(View.GONE, null)
    }

    override fun showParentalControl() {
        // Nothing is shown when the fragment has no context. Completing the popup reloads the
        // remote data.
        context?.let { context ->
            ParentalControlUIHelper.showParentalPopup(context, ParentalPopupListener({ refreshRemote() }, null, null))
        }
    }

    override fun showParentalPopup(doOnComplete: () -> Unit) {
        // Closes any PIN or error dialog first, so the parental popup is not stacked on top of
        // one. On completion it runs the caller's callback.
        dismissDialogs()
        activity?.let { activity ->
            ParentalControlUIHelper.showParentalPopup(
                activity, ParentalPopupListener(doOnComplete, null, null)
            )
        }
    }

    override fun showLanguagePopup(playbackStatus: PlaybackStatus?) {
        dismissDialogs()
        // Closes other dialogs first. requireContext and requireActivity throw
        // IllegalStateException if the fragment is not attached. The chosen audio value is passed
        // as both arguments to setPlayerAudioTrack.
        val playerLanguageDialog = LanguagePopupDialog(
            requireContext(), requireActivity(),
            { value: String ->
                presenter.setPlayerAudioTrack(value, value)
            },
            {
                presenter.setPlayerSubtitleTrack(it)
            }
        )
        playerLanguageDialog.setAudioOptions(
            playbackStatus?.audioTrack?.toString(),
            AudioHelper.getAvailableAudioTracks(context, playbackStatus?.audioTracks)
        )

        // When the status has no subtitle track, "DISABLED" is passed as the current selection.
        playerLanguageDialog.setSubtitleOptions(
            playbackStatus?.subtitleTrack?.toString() ?: "DISABLED",
            SubtitleHelper.getAvailableSubtitleTracks(requireContext(), playbackStatus?.subtitles)
        )

        playerLanguageDialog.setPositiveButton(
            requireActivity().resources.getString(R.string.popup_ok)
        ) { dialogInterface, _ -> dialogInterface.dismiss() }
        val dialog = playerLanguageDialog.create()
        dialog.showFullScreen()

        // Touching outside or pressing the OK button only dismisses the dialog. Track changes
        // happen through the callbacks given above.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun setEpisodeButtonsVisibility(showPrev: Boolean, showNext: Boolean) {
        // Each button is toggled on its own flag, and a missing view is skipped.
        binding.root.findViewById<View>(R.id.remoteNextEpisode)?.apply {
            this.visibility = if (showNext) View.VISIBLE else View.GONE
        }
        binding.root.findViewById<View>(R.id.remotePrevEpisode)?.apply {
            this.visibility = if (showPrev) View.VISIBLE else View.GONE
        }
    }

    override fun sendRecordingInfoBroadcast(epg: Content?, recording: Recording?) {
        // Nothing is broadcast without a recording. The title is derived from epg and may come
        // from a null epg.
        if (recording != null) {
            val manager = LocalBroadcastManager.getInstance(requireContext())
            val title = DeliveryHelper.getContentTitle(epg, activity)
            manager.sendBroadcast(ExtendedInfoContract.createRecordingIntent(recording, title))
        }
    }

    override fun sendExtendedInfoBroadcast(epg: Content, delivery: ContentDelivery?) {
            val manager = LocalBroadcastManager.getInstance(requireActivity())
            // Callers must pass a non-null delivery; the !! throws NullPointerException otherwise.
            val contentDelivery = delivery!!
            val title = DeliveryHelper.getContentTitle(epg, activity)
            manager.sendBroadcast(ExtendedInfoContract.createDeliveryIntent(contentDelivery, title))

    }

    override fun showAssetExpiredWarning() {
        // Calls the imported top-level helper with this fragment, a null title and the
        // expired-asset message and code resources.
        showAssetExpiredWarning(
            this,
            null,
            R.string.iris_warning_asset_expired_trick_plays_disabled,
            R.string.iris_warning_asset_expired_trick_plays_disabled_code
        )
    }
    ////// END CONTRACT IMPLEMENTATION


    ////// START CONTENT INFO LISTENER IMPLEMENTATION
    override fun onButtonClicked(button: RemoteContentInfo.NewRemoteContentInfoButton) {
        // buttons are told apart by their position in the enum
        when (button.ordinal) {
            // Ordinal 1 is handled as the previous episode and 2 as the next one; any other
            // ordinal does nothing. A recording of the episode is played directly. Otherwise the
            // episode's full content is fetched behind the loading overlay and handed to
            // startEpisodeOnPlayer. If neither exists, nothing happens.
            1 -> remotePresenter?.let { remotePresenter ->
                val recording = remotePresenter.previousEpisodeRecording
                if (recording != null) {
                    remotePresenter.playRecording(recording)
                } else {
                    remotePresenter.previousEpisode?.let { episode ->
                        remotePresenter.view.showLoadingScreen()
                        GetFullContentUseCase.getFullContent(
                            episode, null, null, null, null,
                            remotePresenter::startEpisodeOnPlayer
                        )
                    }
                }
            }
            // Same flow as the previous-episode case, using the next-episode recording or content.
            2 -> remotePresenter?.let { remotePresenter ->
                val recording = remotePresenter.nextEpisodeRecording
                if (recording != null) {
                    remotePresenter.playRecording(recording)
                } else {
                    remotePresenter.nextEpisode?.let { episode ->
                        remotePresenter.view.showLoadingScreen()
                        GetFullContentUseCase.getFullContent(
                            episode, null, null, null, null,
                            remotePresenter::startEpisodeOnPlayer
                        )
                    }
                }
            }
        }
    }

    override fun onContentClicked(content: Content?, delivery: ContentDelivery?, recording: Recording?) {
        // Opens details for whatever the content info view was showing; any of the three values
        // may be null.
        remotePresenter?.showContentDetails(content, delivery, recording)
    }
    ////// END CONTENT INFO LISTENER IMPLEMENTATION


    ////// START TRICKPLAYS LISTENER IMPLEMENTATION
    override fun onSeek(position: Double) {
        // The seek position is passed unchanged to the status manager, wrapped in runCommand.
        remotePresenter!!.runCommand { RemoteControlStatusManager.getInstance().seek(position) }
    }

    override fun onButtonClick(button: RemoteTrickplays.TrickplaysButtons) {
        // buttons are told apart by their position in the enum
        when (button.ordinal) {
            // Ordinals 0 to 3 map to play, pause, rewind and forward, with the step sizes read in
            // onStart. Other ordinals are ignored.
            0 -> remotePresenter?.runCommand { RemoteControlStatusManager.getInstance().play() }
            1 -> remotePresenter?.runCommand { RemoteControlStatusManager.getInstance().pause() }
            2 -> remotePresenter?.let { remotePresenter ->
                remotePresenter.runCommand {
                    RemoteControlStatusManager.getInstance().rewind(remotePresenter.rewindTime)
                }
            }
            3 -> remotePresenter?.let { remotePresenter ->
                remotePresenter.runCommand {
                    RemoteControlStatusManager.getInstance().forward(remotePresenter.forwardTime)
                }
            }
        }
    }

    override fun onSeekBlocked() {
        if (remotePresenter != null) {
            // A blocked seek triggers showTimer on the status manager instead of a seek.
            RemoteControlStatusManager.getInstance().showTimer()
        }
    }
    ////// END TRICKPLAYS LISTENER IMPLEMENTATION


    ////// START VOLUME LISTENER IMPLEMENTATION
    override fun onStatusUpdated(status: PlaybackStatus?) {
        // The volume view's status callback opens the language popup for that status.
        remotePresenter?.let { it.view.showLanguagePopup(status) }
    }

    override fun onVolumeSliderChanged(value: Double) {
        remotePresenter!!
        // The slider value goes straight to the status manager without runCommand.
        RemoteControlStatusManager.getInstance().setVolume(value)
    }

    override fun onVolumeLevel(level: Int) {
        // Only levels 1, 2 and 5 do anything: toggle mute, show the timer, or hide. Other values
        // are ignored.
        when (level) {
            1 -> if (remotePresenter != null) RemoteControlStatusManager.getInstance().toggleMute()
            2 -> if (remotePresenter != null) RemoteControlStatusManager.getInstance().showTimer()
            5 -> remotePresenter?.onHideRequested()
        }
    }

    override fun onHideRequested() {
        remotePresenter!!.onHideRequested()
    }
    ////// END VOLUME LISTENER IMPLEMENTATION


    ////// START PRESENTER CALL
    override fun isControlHidden(
        epg: Content?,
        programme: ContentDelivery?,
        recording: Recording?,
        playbackStatus: PlaybackStatus?,
    ): Boolean {
        // Returns false at once when there is no recording, the delivery is not a VODProgramme,
        // and either epg is null, a delivery exists, or epg is an image or audio file. Everything
        // else is hidden only when conPos is 100 or more. For example, a recording with conPos 100
        // gives true; no epg, delivery or recording gives false.
        if (programme !is VODProgramme &&
            (epg == null || programme != null ||
                // either image or music
                epg.type == Content.Type.IMAGE_FILE || epg.type == Content.Type.AUDIO_FILE) &&
            recording == null
        ) {
            return false
        }
        if (playbackStatus != null) {
            // conPos is read as a Number and compared as a Double, so both integer and fractional
            // progress values work.
            val conPos: Number = playbackStatus.conPos
            if (conPos.toDouble() >= 100.0) {
                return true
            }
        }
        return false
    }

    override fun loadProgrammePlaylist(contentDelivery: VODProgramme) {
        // Fetches the programme's full content with the given delivery limits, the current
        // navigation section and a tracking label. The result is handed to
        // getPlayableInfoFromDelivery.
        remotePresenter?.let { remotePresenter ->
            GetFullContentUseCase.getFullContent(
                contentDelivery.content,
                contentDelivery,
                DeliveryLimitParams.of(5, 5, 0),
                NavigationHelper.getCurrentSection(),
                "stb_content_info_del_view",
                remotePresenter::getPlayableInfoFromDelivery
            )
        }
    }

    override fun selectPlayable(playables: List<Playable>): InfoPlayable? {
        return if (remotePresenter != null) {
            // Builds the device-support check chain fresh on each call, then lets
            // GetPlayableUseCase choose from the given playables.
            val findSupportedStreamCombinationUseCase =
                FindSupportedStreamCombinationUseCaseImpl()
            val playableSupportedByDevice =
                PlayableAvailabilityUseCaseImpl(
                    findSupportedStreamCombinationUseCase
                )
            GetPlayableUseCase(
                playableSupportedByDevice
            ).execute(playables)
        } else {
            null
        }
    }
    ////// END PRESENTER CALL


    private fun updateProfile(visibility: Int, profileId: String?) {
        // The badge is hidden when there is no cached list, no profile with profileId, or profiles
        // are disabled. The cast requires Assemblers.profilesPreferences to be a
        // ProfilesPreferencesImpl. Callers in this class pass GONE only with a null id, and the
        // launched block below shows the badge for a match.
        UseCaseAssembler.getProfileListUseCase().getCachedProfileList()?.profiles?.firstOrNull { it.id == profileId }?.let { profile ->
            // the profile is only shown when profiles are enabled
            if ((Assemblers.profilesPreferences as ProfilesPreferencesImpl).isProfilesEnabled()) {
                binding.remoteProfile.visibility = visibility
                if (isAdded) {
                    // Runs in lifecycleScope, so the update is cancelled with the fragment's
                    // lifecycle. The placeholder avatar is set before the download, so a previous
                    // profile's picture is not left showing while the new one loads.
                    lifecycleScope.launch {
                        binding.remoteProfile.visibility = View.VISIBLE
                        val imageRequest = ImageDownloader.with(context)
                        imageRequest.locator = profile.avatar?.url
                        binding.profileAvatar.setImageResource(R.drawable.generic_default_profile)
                        imageRequest.display(binding.profileAvatar)

                        binding.profileName.text = profile.name
                    }
                }
            } else {
                binding.remoteProfile.visibility = View.GONE
            }
        } ?: kotlin.run {
            binding.remoteProfile.visibility = View.GONE
        }
    }

    private fun dismissDialogs() {
        // Used before opening the language, parental and STB error dialogs.
        dismissPinDialog()

        errorDialog?.let {
            // Only a resumed dialog is dismissed. dismissAllowingStateLoss avoids the exception a
            // normal dismiss throws after state has been saved. The field is cleared in every
            // case, so showStbNotAvailableError can show a new dialog.
            if(it.isResumed)
                it.dismissAllowingStateLoss()
        }
        errorDialog = null
    }

    private fun updateSearchLayout(hasFocus: Boolean) {
        if (hasFocus) {
            binding.remoteSearchChannel.showDropDown()
            if (isTablet()) {
                // Converts the screen width from pixels to dp, takes 95% and converts back. For
                // example, 1600 px at density 2 is 800 dp, 95% is 760 dp, which is 1520 px.
                val width = requireContext().resources.displayMetrics.run { widthPixels / density }
                binding.remoteSearchChannel.layoutParams = ConstraintLayout.LayoutParams(
                    (width * 0.95).dpToPx(resources), ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        } else {
            binding.remoteSearchChannel.hideKeyboard()
            // Without focus the field gets a fixed width in dp, narrower on tablets. On phones
            // with focus the width stays unchanged.
            val width = if (isTablet()) 240 else 350
            binding.remoteSearchChannel.layoutParams = ConstraintLayout.LayoutParams(
                width.dpToPx(resources), ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // New LayoutParams drop the field's earlier constraints, so it is reconnected here.
        // Linking both start and end to the parent centres it horizontally.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.remoteContentScreen)
        // anchor the search view again to the top of its parent
        constraintSet.connect(binding.remoteSearchChannel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(binding.remoteSearchChannel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(binding.remoteSearchChannel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.applyTo(binding.remoteContentScreen)
    }
}
