/*
 * Drives the on-screen controls for on-demand videos, trailers, recordings and catchups, on top of
 * a child player fragment reached through basicPlayerFragment. Instances are built by newInstance,
 * which packs the flags and models into arguments; onCreateView reads them back into fields,
 * pushes them into the VODPlayerUIPresenter and sets the content type on the basic player
 * presenter. The seek bar updates the time labels on every change and commits a seek through
 * seekToProgress only when a drag ends, while onPlayerDetached refreshes its range and progress
 * from the presenter. Lifecycle callbacks lock, unlock or force screen orientation and tell the
 * presenter about pause and resume. Back presses, watch-on-TV requests, retries, expiry and
 * parental checks become dialogs, runnables or presenter calls.
 */
package tv.mirada.iris.android.androidcomponents.player

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.google.android.exoplayer2.C

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.extendedinfo.PlaybackContinuityOptionsDialogFragment
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.OrientationMode
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener
import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper
import tv.mirada.iris.android.androidcomponents.utility.TrickPlaysHelper
import tv.mirada.iris.android.androidcomponents.utility.applyInsetsListener
import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.android.androidcomponents.utility.lockOrientation
import tv.mirada.iris.android.androidcomponents.utility.setOrientationMode
import tv.mirada.iris.android.androidcomponents.utility.showErrorPopup
import tv.mirada.iris.android.androidcomponents.utility.unlockOrientation
import tv.mirada.iris.android.androidcomponents.watchontv.WatchOnTvUseCase
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.shared.CollectionUtils
import tv.mirada.iris.android.televisa.utility.InspireKeyEvent
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle

import unnamed.Function1Wrapper
import unnamed.InsetsListener
import unnamed.PresenterIndexedRunnable
import unnamed.VodActionRunnable
import unnamed.VodClickListener

/**
 * This fragment is the main playback controller for VOD, trailers, recordings and catchups.
 * It uses a child player fragment for the actual playback.
 */
open class VODPlayerUIFragment : SeekeablePlayerUIFragment(), MiradaLifecycle, VODPlayerUIContract.View, PlayerUIPresenter.OnWatchOnTvClickedListener, InspireKeyEvent, PlayerUIFragment.OnControlsVisibilityChangedListener, PlayerUIFragment.OnExpiredListener {

    /**
     * Assigned in initProgressContainer; reading it earlier throws, because it is lateinit.
     */
    lateinit var seekBar: SeekBar
    /**
     * Looked up in initViews only while null, and dereferenced with !! in updateEpisodeButtons, so
     * it must be set before that method runs.
     */
    var nextEpisodeButton: Button? = null
    var previousEpisodeButton: Button? = null

    /**
     * Read from the arguments; picks the catchup content type and the catchup branch of
     * showRetryPrompt.
     */
    var isCatchup = false // whether this is a catchup

    /**
     * A trailer with content is sent to watch on TV as content instead of as a delivery, and gets
     * the TRAILER content type.
     */
    var isTrailer = false

    /**
     * Handed to the presenter and its bookmark helper; its contentId is the tag for watch-on-TV
     * requests.
     */
    var bookmark: Bookmark? = null
    /**
     * If no delivery is passed in, onCreateView uses the first delivery of content.
     */
    var delivery: ContentDelivery? = null
    var recording: Recording? = null
    var content: Content? = null
    var playable: Playable? = null

    /**
     * The argument keys below must stay the same in newInstance and onCreateView, or the values
     * read back as false or null.
     */
    companion object {
        /**
         * Initial seek-bar maximum, and the time shown when the duration is unset.
         */
        const val ZERO = 0

        private const val BUNDLE_IS_CATCHUP = "isCatchup"
        private const val BUNDLE_IS_TRAILER = "isTrailer"
        private const val BUNDLE_BOOKMARK = "bookmark"
        private const val BUNDLE_CONTENT_DELIVERY = "contentDelivery"
        private const val BUNDLE_CONTENT = "content"
        private const val BUNDLE_PLAYABLE = "playable"
        private const val BUNDLE_RECORDING = "recording"

        /**
         * Designated method to create new instances of this fragment.
         *
         * @param isCatchup
         * @param isTrailer
         * @param bookmark
         * @param contentDelivery
         * @param content
         * @param playable
         * @param recording
         *
         * @return The new instance
         */
        @JvmStatic
        fun newInstance(
            isCatchup: Boolean, isTrailer: Boolean, bookmark: Bookmark?,
            contentDelivery: ContentDelivery?, content: Content?,
            playable: Playable?,
            recording: Recording?
        ): VODPlayerUIFragment {

            val playerFragment = VODPlayerUIFragment()

            val args = Bundle()
            args.putBoolean(BUNDLE_IS_CATCHUP, isCatchup)
            args.putBoolean(BUNDLE_IS_TRAILER, isTrailer)
            // Null models are left out, so getSerializable returns null for them in onCreateView.
            bookmark?.run { args.putSerializable(BUNDLE_BOOKMARK, this) }
            contentDelivery?.run { args.putSerializable(BUNDLE_CONTENT_DELIVERY, this) }
            content?.run { args.putSerializable(BUNDLE_CONTENT, this) }
            recording?.run { args.putSerializable(BUNDLE_RECORDING, this) }
            // Stored even when null, unlike the models above.
            args.putSerializable(BUNDLE_PLAYABLE, playable)
            playerFragment.arguments = args

            return playerFragment
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun setControlsVisible(isVisible: Boolean) {
        super.setControlsVisible(isVisible)
    }

    override fun initProgressContainer() {
        super.initProgressContainer()
        seekBar = findViewByIdSafe(R.id.media_player_seekbar)
        // Kept at 0 until onPlayerDetached sets the maximum from the presenter's duration and
        // position.
        seekBar.max = ZERO

        seekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            // Runs for changes made in code as well as by the user, e.g.
            // onThumbnailPositionChanged setting progress, so the time labels always follow the
            // bar; a thumbnail is shown only while a drag has the controls pinned and the player
            // presenter reports isSingle.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val position = progress.toLong()
                seekTo(position)
                if (basicPlayerFragment.presenter.isSingle() && isControlsPinned) {
                    if (CapabilityDecisions.getInstance().isThumbnailSupported()) {
                        showThumbnail(this@VODPlayerUIFragment.seekBar.getThumb().getBounds().centerX(), position)
                    }
                }
            }

            // Pinning stops onPlayerDetached from overwriting progress while the finger is on the
            // bar.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                this@VODPlayerUIFragment.isControlsPinned = true
            }

            // The seek is committed only here, once, with the final progress, rather than on every
            // intermediate change.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                this@VODPlayerUIFragment.isControlsPinned = false
                (presenter as VODPlayerUIContract.Presenter).seekToProgress(seekBar.progress)
            }
        })
    }

    override fun initViews() {
        super.initViews()
        // Buttons that are already set are kept, so repeated calls do only one lookup each.
        if (nextEpisodeButton == null) {
            nextEpisodeButton = findViewByIdSafe(R.id.remoteNextEpisode)
        }
        if (previousEpisodeButton == null) {
            previousEpisodeButton = findViewByIdSafe(R.id.remotePrevEpisode)
        }
        updateEpisodeButtons()
        val contentDelivery = this.delivery
        // Removing the pending runnable before posting a new one leaves at most one queued after
        // repeated calls; the new one runs after 30000 ms, i.e. 30 seconds.
        backgroundHandler!!.removeCallbacks(startOverRunnable)
        val runnable = PresenterIndexedRunnable(this, contentDelivery, 22)
        startOverRunnable = runnable
        backgroundHandler!!.postDelayed(runnable, 30000)
    }

    /**
     * Shows a dialog based upon the state of the player.
     */
    override fun handleBackKey(event: KeyEvent): Boolean {
        // Only the key-up of Back is handled; other events return false, so other handlers still
        // receive them.
        var eventIsHandled = false
        if (event.action != KeyEvent.ACTION_UP) {
            return false
        }
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val presenter = basicPlayerFragment.presenter
            // Counts as playing whenever a presenter exists and has not ended, paused included.
            val isPlaying = presenter != null && !presenter.isEnded()
            val hasNextEpisode =
                continuityHelper != null && continuityHelper!!.nextEpisode != null

            // Example: continuity supported, playing and a helper present shows the dialog; an
            // ended video with a next episode shows it even without continuity support; otherwise
            // the press is not consumed.
            if ((CapabilityDecisions.getInstance().isContinuitySupported() && isPlaying && continuityHelper != null)
                || (!isPlaying && hasNextEpisode)
            ) {
                // We are showing the popup until either focus is returned or user makes a choice

                presenter!!.setAudioLanguage("popup")

                // Pop continuity dialog

                continuityHelper?.let { helper ->

                    val activity = getActivity()

                    // While the helper reports a dialog as shown, no second one is stacked, but
                    // the press is still consumed below.
                    if (!helper.isDialogShown && activity != null) {
                        val options = ArrayList<PlaybackContinuityHelper.PlaybackContinuityOptionElement>()
                        // Options are built in order: next episode if there is one, stop always,
                        // continue watching only while playing; an ended video with a next episode
                        // gets [next episode, stop].
                        if (hasNextEpisode) {
                            options.add(
                                PlaybackContinuityHelper.PlaybackContinuityOptionElement(
                                    activity.getBaseContext().getResources()
                                        .getString(R.string.playback_continuity_next_episode_option),
                                    PlaybackContinuityHelper.Action.START_NEXT_EPISODE
                                )
                            )
                        }
                        options.add(
                            PlaybackContinuityHelper.PlaybackContinuityOptionElement(
                                activity.getBaseContext().getResources()
                                    .getString(R.string.playback_continuity_stop_video_option),
                                PlaybackContinuityHelper.Action.STOP_PLAYER
                            )
                        )
                        if (isPlaying) {
                            options.add(
                                PlaybackContinuityHelper.PlaybackContinuityOptionElement(
                                    activity.getBaseContext().getResources()
                                        .getString(R.string.playback_continuity_continue_watching_option),
                                    PlaybackContinuityHelper.Action.CONTINUE_WATCHING
                                )
                            )
                        }
                        val dialog = PlaybackContinuityOptionsDialogFragment()
                        dialog.helper = helper
                        dialog.options = options
                        dialog.visibilityListener = helper
                        applyPopupStyle(dialog.getDialog())
                        dialog.show(activity.supportFragmentManager, null)
                    }
                }

                eventIsHandled = true
            }
        }

        return eventIsHandled
    }

    /**
     * The maximum is the larger of duration and position, so progress never exceeds it; duration
     * 5000 with position 6000 gives a maximum of 6000.
     */
    override fun onPlayerDetached() {
        val duration = presenter!!.duration2
        val max = if (duration < presenter!!.position2) presenter!!.position2 else duration
        seekBar.max = max.toInt()

        // While the user drags, progress is not overwritten; the buffered position is updated
        // either way.
        if (!isControlsPinned) {
            seekBar.progress = presenter!!.position2.toInt()
        }
        seekBar.secondaryProgress = presenter!!.bufferedPosition2.toInt()
    }

    /**
     * A trailer with content is sent as content; otherwise a delivery is needed and is sent as the
     * recording when there is one, else as the delivery; with none of these nothing happens.
     */
    override fun onWatchOnTvSelected() {
        // dispose of ourselves once the watch on TV request completes
        val helperListener = object : WatchOnTvUseCase.WatchOnTvHelperCompletionListener {
            override fun onWatchOnTvCompleted() {
                val fragment = this@VODPlayerUIFragment
                // The fragment is removed only while it is still attached and its activity is not
                // in picture-in-picture mode.
                if (fragment.isAdded && fragment.activity != null && !fragment.activity!!.isInPictureInPictureMode) {
                    try {
                        val fragmentManager = fragment.parentFragmentManager
                        val transaction = fragmentManager.beginTransaction()
                        transaction.remove(fragment)
                        transaction.commit()
                        // The removal takes effect before the back stack is popped and navigation
                        // goes back.
                        fragmentManager.executePendingTransactions() // make the removal take effect now
                        fragmentManager.popBackStackImmediate()
                        Assemblers.navigationManager.navigateBack(false, true, false)
                    } catch (ex: IllegalStateException) {
                        ex.printStackTrace()
                    }
                }
            }

            // On failure the player stays open.
            override fun onWatchOnTvFailed() {
                // noop
            }
        }
        if (isTrailer && content != null) {
            WatchOnTvUseCase(
                this,
                content!!, helperListener
            )
        } else if (delivery != null) {
            // Without a bookmark the tag is an empty string.
            var bookmarkTag = if (bookmark == null) "" else bookmark!!.contentId
            if (recording != null) {
                WatchOnTvUseCase(
                    this, recording!!,
                    helperListener, presenter!!.sessionSettings, bookmarkTag
                )
            } else {
                WatchOnTvUseCase(
                    this, delivery!!,
                    helperListener, presenter!!.sessionSettings, bookmarkTag, false
                )
            }
        }
    }

    /**
     * Schedules its runnable on the view lifecycle, then asks the presenter to prepare the
     * content.
     */
    override fun showPreparing() {
        super.showPreparing()

        runOnViewLifecycle(this, VodActionRunnable(this, 0))
        (presenter as VODPlayerUIContract.Presenter).prepareContent()
    }

    /**
     * Shows amount as the current time; the labels change only when both views exist, and an unset
     * duration shows as zero time.
     */
    override fun seekTo(amount: Long) {
        val position = presenter!!.position2
        val currentTimeText = currentTimeView
        val durationText = durationView
        if (currentTimeText != null && durationText != null) {
            currentTimeText.text = PlayerUIFragment.formatTime(amount)

            val duration = presenter!!.duration2
            if (duration != C.TIME_UNSET) {
                durationText.text = PlayerUIFragment.formatTime(duration)
            } else {
                durationText.text = PlayerUIFragment.formatTime(ZERO.toLong())
            }
        }
    }

    /**
     * Case by case: catchup gives runnable 3 if trick plays were disabled by FLAG, else 4; a
     * recording gives 5; anything else gives 1 if they were disabled by EXPIRATION, else 2.
     * Catchup and recording cases wait for the player to be ready; the rest run on the view
     * lifecycle.
     */
    override fun showRetryPrompt() {

        if (isCatchup) { // catchup

            if (TrickPlaysHelper.disabledCause == TrickPlaysHelper.TrickplaysDisabledCause.FLAG) {
                runOnPlayerReady(
                    VodActionRunnable(
                        this,
                        3
                    )
                )
            } else {
                runOnPlayerReady(
                    VodActionRunnable(
                        this,
                        4
                    )
                )
            }

        } else if (recording != null) { // recording

            runOnPlayerReady(VodActionRunnable(this, 5))

        } else {

            if (TrickPlaysHelper.disabledCause == TrickPlaysHelper.TrickplaysDisabledCause.EXPIRATION) {
                runOnViewLifecycle(
                    this,
                    VodActionRunnable(this, 1)
                )
            } else {
                runOnViewLifecycle(
                    this,
                    VodActionRunnable(this, 2)
                )
            }
        }
    }

    /**
     * Setting progress triggers onProgressChanged, so the time labels follow the thumbnail
     * position.
     */
    override fun onThumbnailPositionChanged(time: Int) {
        seekBar.progress = time
    }

    /**
     * Controls are shown before runnable 6 is scheduled; onExpired routes here too.
     */
    override fun onPlaybackExpired() {
        basicPlayerFragment.presenter.showControls()
        runOnViewLifecycle(this, VodActionRunnable(this, 6))
    }

    /**
     * Passes the valid deliveries and the listener, wrapped in Function1Wrapper, to the delivery
     * selection shown by DeliveryHelper.
     */
    override fun requestDelivery(validDeliveries: ArrayList<ContentDelivery>, listener: Function1<ContentDelivery, Unit>) {
        DeliveryHelper.showDeliverySelection(requireContext(), validDeliveries, Function1Wrapper(0, listener))
    }

    /**
     * Each button is visible with a listener when the presenter has that episode, and gone with
     * its listener cleared otherwise, so a hidden button cannot act; both buttons must be
     * non-null.
     */
    override fun updateEpisodeButtons() {
        if ((presenter as VODPlayerUIContract.Presenter).hasNextEpisode()) {
            nextEpisodeButton!!.visibility = View.VISIBLE
            nextEpisodeButton!!.setOnClickListener(VodClickListener(this, 0))
        } else {
            nextEpisodeButton!!.visibility = View.GONE
            nextEpisodeButton!!.setOnClickListener(null)
        }

        if ((presenter as VODPlayerUIContract.Presenter).hasPreviousEpisode()) {
            previousEpisodeButton!!.visibility = View.VISIBLE
            previousEpisodeButton!!.setOnClickListener(VodClickListener(this, 1))
        } else {
            previousEpisodeButton!!.visibility = View.GONE
            previousEpisodeButton!!.setOnClickListener(null)
        }
    }

    /**
     * Only with an attached activity; the first callback refreshes the blocked state, the second
     * closes the player.
     */
    override fun showParentalPopup() {
        getActivity()?.run {
            ParentalControlUIHelper.showParentalPopup(this, ParentalPopupListener({ presenter?.updateBlockedState() }, { closePlayer() }, null))
        }
    }

    /**
     * Orientation is unlocked only while resumed.
     */
    override fun refreshOrientation() {
        if (isResumed()) {
            unlockOrientation(getActivity())
        }
    }

    override fun setParentalListener(parentalListener: ParentalPopupListener) {
        ParentalControlUIHelper.setParentalPopupListener(requireActivity(), parentalListener)
    }

    /**
     * Fields are filled before super.onCreateView, and everything after it copies them into the
     * presenter that the call makes available.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (getActivity() != null) {
            lockOrientation(getActivity())
        }
        if (arguments != null) {
            val args = arguments!!

            isCatchup = args.getBoolean(BUNDLE_IS_CATCHUP, false)
            isTrailer = args.getBoolean(BUNDLE_IS_TRAILER, false)

            bookmark = args.getSerializable(BUNDLE_BOOKMARK) as Bookmark?
            delivery = args.getSerializable(BUNDLE_CONTENT_DELIVERY) as ContentDelivery?
            content = args.getSerializable(BUNDLE_CONTENT) as Content?
            playable = args.getSerializable(BUNDLE_PLAYABLE) as Playable?
            recording = args.getSerializable(BUNDLE_RECORDING) as Recording?

            if (delivery == null && content != null && !CollectionUtils.isEmpty(content!!.deliveries)) {
                // Example: content with deliveries [A, B] and no delivery argument plays A.
                delivery = content!!.deliveries[0] // default to first delivery if none specified
            }

        }

        // Both listeners are set before the superclass builds the view.
        controlsVisibilityListener = this
        expiredListener = this
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val presenter = presenter as VODPlayerUIPresenter
        presenter.watchOnTvListener = this
        presenter.content = content

        presenter.updateBlockedState()

        // set the content delivery on this presenter and on the basic player presenter
        presenter.contentDelivery = delivery
        // The nested presenter, when present, gets the same delivery, so both presenters agree on
        // what plays.
        if (presenter.presenter != null) {
            presenter.presenter!!.contentDelivery = delivery
        }

        presenter.contractView.showControls()

        presenter.updateBlockedState()

        presenter.setPlayable(playable)

        presenter.bookmark = bookmark
        // The helper starts from the bookmark's position when both exist.
        if (presenter.bookmarkUpdateHelper != null && bookmark != null) {
            presenter.bookmarkUpdateHelper!!.bookmark = bookmark
            presenter.bookmarkUpdateHelper!!.lastPosition = bookmark!!.getPosition()
        }

        presenter.recording = recording
        // Called with the recording even when it is null; skipped only when there is no nested
        // presenter.
        presenter.presenter?.playRecording(recording)

        val basicPresenter = basicPlayerFragment.presenter
        // Trailer wins over catchup, catchup over recording, and VOD is the fallback; a catchup
        // that also has a recording becomes CATCHUP.
        if (isTrailer) {
            basicPresenter.setContentType(BasicPlayerUIContract.PlayerContentType.TRAILER)
        } else if (isCatchup) {
            basicPresenter.setContentType(BasicPlayerUIContract.PlayerContentType.CATCHUP)
        } else if (recording != null) {
            basicPresenter.setContentType(BasicPlayerUIContract.PlayerContentType.RECORDING)
        } else {
            basicPresenter.setContentType(BasicPlayerUIContract.PlayerContentType.VOD)
        }

        return view
    }

    /**
     * Orientation is unlocked and presenter resources released before super.onDestroy.
     */
    override fun onDestroy() {
        if (getActivity() != null) {
            unlockOrientation(getActivity())
        }
        (presenter as VODPlayerUIContract.Presenter).releaseResources()
        super.onDestroy()
    }

    /**
     * After the view is gone, orientation returns to the device-type mode.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        setOrientationMode(getActivity(), OrientationMode.DEVICE_TYPE)
    }

    /**
     * With picture-in-picture not allowed the pause is reported here; when allowed, onStop reports
     * it instead, so for a fixed config only one of the two reports it.
     */
    override fun onPause() {
        unlockOrientation(getActivity())
        if (!AppConfig.isPictureInPictureAllowed()) {
            (presenter as VODPlayerUIContract.Presenter).onFragmentPaused()
        }
        super.onPause()
    }

    /**
     * Forces landscape, resumes the presenter, restores control visibility and reapplies track
     * selection before super.onResume.
     */
    override fun onResume() {
        //Set Screen orientation
        setOrientationMode(getActivity(), OrientationMode.LANDSCAPE)
        (presenter as VODPlayerUIContract.Presenter).onFragmentResumed()

        //Restore previous visibility
        restoreControlsVisibility()
        (presenter as PlayerUIPresenter).applyTrackSelection()

        super.onResume()
    }

    /**
     * Counterpart of onPause: reports the pause only when picture-in-picture is allowed.
     */
    override fun onStop() {
        if (AppConfig.isPictureInPictureAllowed()) {
            (presenter as VODPlayerUIContract.Presenter).onFragmentPaused()
        }

        super.onStop()
    }

    /**
     * The error popup appears only while attached and resumed; the episode buttons are refreshed
     * in any case.
     */
    override fun onContentNotFound() {
        val description = resources.getString(R.string.playback_error_content_not_found)

        val errorCode: Int = R.string.iris_error_continuity_episode_not_found_code

        // Show error screen
        if (getActivity() != null && isResumed()) {
            showErrorPopup(parentFragmentManager, R.string.playback_error_content_not_found, errorCode, null)
        }

        // Refresh episode navigation
        updateEpisodeButtons()
    }

    /**
     * The inflated layout is stored in rootView as well as returned; the insets listener is
     * attached to the status bar rectangle.
     */
    override fun createRootView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): RelativeLayout {
        val view = inflater.inflate(
            R.layout.vod_player_ui_layout, container, false
        ) as RelativeLayout
        rootView = view
        applyInsetsListener(
            view.findViewById(R.id.media_player_status_bar_rectangle),
            InsetsListener(3)
        )
        return view
    }

    /**
     * Orientation is locked while controls are visible and unlocked when they hide, in both cases
     * only while resumed.
     */
    override fun onControlsShown() {
        if (isResumed()) {
            lockOrientation(getActivity())
        }
    }

    override fun onControlsHidden() {
        if (isResumed()) {
            unlockOrientation(getActivity())
        }
    }

    /**
     * Expiry reported by the player UI takes the same path as onPlaybackExpired.
     */
    override fun onExpired() {
        onPlaybackExpired()
    }
}
