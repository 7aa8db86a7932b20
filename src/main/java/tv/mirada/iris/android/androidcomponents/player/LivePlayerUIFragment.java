/*
 * Drives the live-TV overlay that sits over a basic player fragment. It shows or hides the
 * live-only controls according to device type, orientation, cast connection, and what the
 * presenter reports about seeking, live state and start-over. These controls are the not-in-live
 * notices, the go-to-live and start-over buttons, the swipeable channel overlay and the casting
 * text. Player-dependent work is queued as indexed tasks through runOnPlayerReady or
 * runOnViewLifecycle, and the two buttons route clicks through ClickHandler by index. The hide
 * timer, the PIN dialog and the helper-started flag are fields shared across these calls.
 */
package tv.mirada.iris.android.androidcomponents.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import tv.mirada.iris.android.androidcomponents.pin.PasswordConfirmationDialogFragment;
import tv.mirada.iris.android.androidcomponents.utility.DimensionsHelperKt;
import tv.mirada.iris.android.androidcomponents.utility.OrientationMode;
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper;
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener;
import tv.mirada.iris.android.androidcomponents.utility.PlayerHelper;
import tv.mirada.iris.android.androidcomponents.utility.UIHelperKt;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.android.cast.CastReceiverProxyProvider;
import tv.mirada.iris.android.cast.ChromecastHelper;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.player.Player;
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity;
import tv.mirada.iris.android.televisa.utility.PlayerHelperListenerImplementation;
import tv.mirada.iris.assembler.UseCaseAssembler;
import tv.mirada.iris.uiframework.core.CapabilityDecisions;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.core.image.ImageHelper;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;
import tv.mirada.iris.uiframework.view.IrisProgressBar;

import unnamed.IndexedFragmentTask;
import unnamed.InsetsListener;
import unnamed.ParentalPopupCallback;
import unnamed.RunnableWrapper;

/**
 * Player UI fragment for live TV playback.
 */
public class LivePlayerUIFragment extends PlayerUIFragment implements LivePlayerUIContract.View {
    /**
     * Used as the live seekbar's starting max, so the bar shows no progress until onPlayerDetached
     * sets a real max from the event length.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set once launchPlayerHelper hands playback to a PlayerHelper; nothing here sets it back to
     * false, so later calls are ignored while it stays true.
     */
    public boolean helperStarted = false;
    /**
     * Created lazily in onInitialized and reused; it is cancelled before each restart and when
     * controls are shown on a non-mobile device.
     */
    public CountDownTimer hideTimer;
    /**
     * The PIN dialog last opened by showParentalPrompt; it is replaced on each new prompt and
     * cleared in hideBlockedContent after dismissal.
     */
    public PasswordConfirmationDialogFragment passwordDialog;

    public ImageView channelIcon;
    public TextView contentTitle;
    public TextView channelDial;
    public TextView castingLiveText;
    public TextView notInLiveText;
    public TextView notInLiveLandscapeText;

    public IrisProgressBar seekbarLiveTv;
    public RelativeLayout liveTvSwipeLayout;
    public RelativeLayout swipeableLayout;
    public Button goToLiveButton;
    public Button startOverButton;

    public ConstraintLayout landscapeMobileOnlyLayout;
    public ConstraintLayout liveTvButtonsLayout;

    /**
     * Acts only while the fragment is added. Live-specific layout happens only on a show while
     * getControlsLocked() is true. On a hide, tablets rerun onInitialized, which in landscape
     * restarts the overlay fade-in and its five-second hide timer.
     */
    @Override
    public void setControlsVisible(final boolean visible) {
        super.setControlsVisible(visible);
        if (isAdded()) {
            if (visible) {
                if (getControlsLocked()) {
                    updateLiveControls();
                    if (CoreUIHelperKt.isMobile()) {
                        if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setupCastButton();
                            swipeableLayout.setVisibility(View.INVISIBLE);
                            landscapeMobileOnlyLayout.setVisibility(View.INVISIBLE);
                        } else {
                            setupCastButton();

                            // While live, the landscape-only layout keeps whatever visibility it
                            // already had.
                            if (!((LivePlayerUIContract.Presenter) getPresenter()).isLive()) {
                                landscapeMobileOnlyLayout.setVisibility(View.VISIBLE);
                            }
                            if (!CoreUIHelperKt.isTablet()) {
                                swipeableLayout.setVisibility(View.VISIBLE);
                            }
                            // While casting, the casting text replaces the play/pause button.
                            // Otherwise the casting text is hidden again.
                            if (ChromecastHelper.isConnected()) {
                                castingLiveText.setVisibility(View.VISIBLE);
                                getPlayPauseButton().setVisibility(View.GONE);
                            } else {
                                castingLiveText.setVisibility(View.GONE);
                                getPlayPauseButton().setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Non-mobile devices never show the swipe overlay or the landscape-only
                        // layout from here, and any pending hide countdown is stopped.
                        setupCastButton();
                        swipeableLayout.setVisibility(View.INVISIBLE);
                        landscapeMobileOnlyLayout.setVisibility(View.INVISIBLE);
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                        swipeableLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (CoreUIHelperKt.isTablet()) {
                    onInitialized();
                }
            }
        }
    }

    @Override
    public void resetControls() {
        // Each lookup may return null, so only buttons present in the layout are restored; this
        // reverses prepareCastStart.
        Button playPauseButton = findViewByIdSafe(R.id.media_player_play_pause_button);
        Button sendToTvButton = findViewByIdSafe(R.id.media_player_player_sendtotv_button);
        Button languageAndSubsButton = findViewByIdSafe(R.id.media_player_language_and_subs_button);

        if (playPauseButton != null) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
        if (sendToTvButton != null) {
            sendToTvButton.setVisibility(View.VISIBLE);
        }
        if (languageAndSubsButton != null) {
            languageAndSubsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initProgressContainer() {
        super.initProgressContainer();
        seekbarLiveTv = findViewByIdSafe(R.id.media_player_seekbar_live_tv);
        // Example: after onPlayerDetached on a one-hour event the max becomes 3,600,000 ms; until
        // then it stays 0.
        seekbarLiveTv.setMax(DEFAULT_VALUE);
    }

    @Override
    public void initViews() {
        // The base views are set up first. The three overlay layouts are attached to the basic
        // player's presenter only when basicPlayerFragment exists.
        super.initViews();
        landscapeMobileOnlyLayout = findViewByIdSafe(R.id.media_player_landscape_mobile_only);
        liveTvButtonsLayout = findViewByIdSafe(R.id.media_player_livetv_buttons_layout);
        swipeableLayout = findViewByIdSafe(R.id.swipeableLayout);
        liveTvSwipeLayout = findViewByIdSafe(R.id.swipe_layout_live_tv);
        channelIcon = findViewByIdSafe(R.id.live_channel_icon);
        contentTitle = findViewByIdSafe(R.id.live_content_title);
        channelDial = findViewByIdSafe(R.id.live_channel_dial);
        castingLiveText = findViewByIdSafe(R.id.casting_live_text_landscape);
        notInLiveText = findViewByIdSafe(R.id.media_player_not_in_live_layout);
        notInLiveLandscapeText = findViewByIdSafe(R.id.media_player_not_in_live_layout_landscape);

        // The swipe overlay uses insets listener variant 1, while the status bar in createRootView
        // uses variant 0.
        DimensionsHelperKt.applyInsetsListener(swipeableLayout, new InsetsListener(1));

        if (basicPlayerFragment != null) {
            basicPlayerFragment.presenter.attachToView(landscapeMobileOnlyLayout);
            basicPlayerFragment.presenter.attachToView(liveTvButtonsLayout);
            basicPlayerFragment.presenter.attachToView(swipeableLayout);
        }

        goToLiveButton = findViewByIdSafe(R.id.media_player_livetv_go_to_live_button);
        // ClickHandler index 0 belongs to go-to-live and index 1 to start-over. Go-to-live starts
        // hidden until updateLiveControls finds the stream cannot seek.
        goToLiveButton.setOnClickListener(new ClickHandler(this, 0));
        goToLiveButton.setVisibility(View.GONE);

        startOverButton = findViewByIdSafe(R.id.media_player_live_tv_startover_button);
        startOverButton.setOnClickListener(new ClickHandler(this, 1));

        // Ends by deciding the send-to-TV button's visibility from cast availability.
        showControls();
    }

    @Override
    public void showLiveControls() {
        // Deferred until the player is ready; task index 3 selects the work done then.
        runOnPlayerReady(new IndexedFragmentTask(this, 3));
    }

    @Override
    public void onPlayerDetached() {
        // On mobile with an event, the seekbar spans the event in milliseconds. Example: an event
        // from 20:00 to 21:00, checked at 20:15, gives max 3,600,000 and progress 900,000.
        Event event = getPresenter().getEvent();
        if (event != null && CoreUIHelperKt.isMobile()) {
            seekbarLiveTv.setMax((int) (event.end.getTime() - event.start.getTime()));
            seekbarLiveTv.setProgress((int) (System.currentTimeMillis() - event.start.getTime()));
        }

        // Only when playback is not marked active and the basic player is playing forward does the
        // start time advance.
        if (!((LivePlayerUIPresenter) getPresenter()).playbackActive) {

            if (basicPlayerFragment.presenter.isPlaying() && basicPlayerFragment.presenter.getPlaybackSpeed() > 0) {
                ((LivePlayerUIPresenter) getPresenter()).presenter.setStartTime(++((LivePlayerUIPresenter) getPresenter()).seekPosition);
            }
        }
    }

    public void setQualityIndex(int index) {
        ((LivePlayerUIContract.Presenter) getPresenter()).setQualityIndex(index);
    }

    public void launchPlayerHelper(Fragment fragment, Event event, int offset) {
        BasicPlayerUIContract.Presenter basicPresenter = basicPlayerFragment.presenter;
        // Runs only once while helperStarted stays true. It needs a basic presenter whose playback
        // is not blocked, unless a cast device is connected.
        if (!helperStarted && basicPresenter != null && (!basicPresenter.isPlaybackBlocked() || ChromecastHelper.isConnected())) {
            helperStarted = true;
            final Player.Track audTrack = getPresenter().getAudioTrack();
            final Player.Track subTrack = getPresenter().getSubtitleTrack();
            // The local player is paused before the helper starts. The current audio and subtitle
            // languages are forwarded, or null when no track is selected, along with the event,
            // the offset and task 2.
            basicPlayerFragment.pausePlayer();
            new PlayerHelper(fragment, new PlayerHelperListenerImplementation(), null).play(event, (audTrack != null) ? audTrack.language : null, (subTrack != null) ? subTrack.language : null, new IndexedFragmentTask(this, 2), false, offset);
        }
    }

    @Override
    public void showPreparing() {
        super.showPreparing();
        // After the base preparing state, task 4 is queued on the view lifecycle and playback is
        // flagged as live.
        CoreUIHelperKt.runOnViewLifecycle(this, new IndexedFragmentTask(this, 4));
        getPresenter().setPlaybackLive(true);
    }

    public void setupCastButton() {
        ApplicationActivity activity = (ApplicationActivity) getActivity();
        if (activity != null) {
            // The activity must be an ApplicationActivity for this cast. This fragment registers
            // as the cast receiver proxy listener only when that proxy exists.
            activity.setUpMediaRouteButton((MediaRouteButton) activity.findViewById(R.id.mediaRouteButton));
            CastReceiverProxyProvider provider = (ApplicationActivity) getActivity();
            if (provider != null && provider.getCastReceiverProxy() != null) {
                provider.getCastReceiverProxy().setCastReceiverProxyListener(this);
            }
        }
    }

    @Override
    public void onPause() {
        // Playback is flagged live before the base pause, guarded because the presenter may not
        // exist yet.
        if (getPresenter() != null) {
            getPresenter().setPlaybackLive(true);
        }
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // The swipe overlay is hidden in picture-in-picture and shown again on leaving it.
        if (isInPictureInPictureMode) {
            swipeableLayout.setVisibility(View.INVISIBLE);
        } else {
            swipeableLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted before the activity check, so controls are scheduled to hide on every resume.
        // Tablets are then forced to landscape.
        mainHandler.post(hideControlsRunnable);
        if (getActivity() == null) {
            return;
        }

        if (CoreUIHelperKt.isTablet()) {
            UIHelperKt.setOrientation(getActivity(), OrientationMode.LANDSCAPE);
        }
    }

    @Override
    public void prepareCastStart() {
        Button playPauseButton = findViewByIdSafe(R.id.media_player_play_pause_button);
        Button sendToTvButton = findViewByIdSafe(R.id.media_player_player_sendtotv_button);
        Button languageAndSubsButton = findViewByIdSafe(R.id.media_player_language_and_subs_button);

        if (playPauseButton != null) {
            // INVISIBLE keeps each button's layout space, unlike GONE, so the row does not shift
            // while casting starts.
            playPauseButton.setVisibility(View.INVISIBLE);
        }
        if (sendToTvButton != null) {
            sendToTvButton.setVisibility(View.INVISIBLE);
        }
        if (languageAndSubsButton != null) {
            languageAndSubsButton.setVisibility(View.INVISIBLE);
        }
    }

    public void updateChannelTitle() {
        if (contentTitle == null) {
            return;
        }
        if (getPresenter().getEvent() != null && getPresenter().getEvent().content != null) {
            // The title dims to 25% opacity while the player buffers. The fallback text below
            // keeps whatever alpha was last set.
            float alpha = (basicPlayerFragment.presenter.isBuffering()) ? 0.25f : 1.0f;
            contentTitle.setAlpha(alpha);
            contentTitle.setText(getPresenter().getEvent().content.title);
        } else {
            contentTitle.setText(R.string.live_tv_phone_channel_list_element_event_not_available);
        }
    }

    public void loadChannelLogo() {
        if (contentTitle == null || getPresenter().getChannel() == null) {
            return;
        }
        // The channel's LOGO image is chosen. The generic logo is shown while loading and again if
        // the download fails.
        URLImageLocator imageURL = ImageHelper.getImageLocator(getPresenter().getChannel().images, Images.Type.LOGO, getContext());
        CoilRequestManager requestManager = ImageDownloader.with(getContext());
        requestManager.setPlaceholderRes(R.drawable.generic_channel_logo);
        requestManager.locator = imageURL;
        requestManager.errorRes = R.drawable.generic_channel_logo;
        requestManager.display(channelIcon);
    }

    public void updateChannelDial() {
        if (contentTitle == null || getPresenter().getChannel() == null) {
            return;
        }
        // Shows the channel's formatted number and is skipped when no channel is known.
        channelDial.setText(getPresenter().getChannel().getFormattedNumber());
    }

    @Override
    public void showRetryPrompt() {
        runOnPlayerReady(new IndexedFragmentTask(this, 5));
    }

    @Override
    public void seekTo(long time) {
        runOnPlayerReady(new IndexedFragmentTask(this, 1));
    }

    @Override
    public RelativeLayout createRootView(final LayoutInflater inflater, final ViewGroup container) {
        // Inflated without attaching to the container (attachToRoot is false); the fragment
        // framework adds the returned root later.
        setRootView((RelativeLayout) inflater.inflate(R.layout.live_player_ui_layout, container, false));
        final View statusBar = getRootView().findViewById(R.id.media_player_status_bar_rectangle);

        if (CoreUIHelperKt.isTablet()) {
            // Tablets get a transparent status bar rectangle, while other devices keep the
            // layout's colour.
            statusBar.setBackgroundColor(Color.TRANSPARENT);
        }

        DimensionsHelperKt.applyInsetsListener(statusBar, new InsetsListener(0));

        return getRootView();
    }

    @Override
    public void showControls() {
        boolean castAvailable = UseCaseAssembler.getCastAvailabilityUseCase().isAvailable();
        // Send-to-TV appears only when the device capability allows it and the cast availability
        // use case reports cast as available; otherwise it is GONE.
        boolean shouldShow = CapabilityDecisions.getInstance().isSendToTvSupported() && castAvailable;
        getSendToTvButton().setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideBlockedContent() {
        // Dismissed only while the dialog is resumed; otherwise both the dialog and this field are
        // left as they are.
        if (passwordDialog != null && passwordDialog.isResumed()) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    @Override
    public void hideLiveControls() {
        runOnPlayerReady(new IndexedFragmentTask(this, 0));
    }

    public void updateLiveControls() {
        // The progress bar shows only for a seekable stream on a mobile in landscape; in every
        // other case it is INVISIBLE.
        boolean showProgressBar = ((LivePlayerUIContract.Presenter) getPresenter()).canSeek() && getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && CoreUIHelperKt.isMobile();
        progressBarContainer.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);

        if (!((LivePlayerUIContract.Presenter) getPresenter()).canSeek()) {
            // Without seeking, portrait shows the regular not-in-live notice. Landscape mobile
            // swaps to the landscape notice, and other landscape devices use the regular one. The
            // go-to-live button appears in every one of these cases.
            if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                notInLiveText.setVisibility(View.VISIBLE);
            } else {
                if (CoreUIHelperKt.isMobile()) {
                    notInLiveText.setVisibility(View.INVISIBLE);
                    notInLiveLandscapeText.setVisibility(View.VISIBLE);
                } else {
                    notInLiveText.setVisibility(View.VISIBLE);
                }
            }

            goToLiveButton.setVisibility(View.VISIBLE);
        } else {
            // A seekable stream hides both notices and the go-to-live button.
            notInLiveLandscapeText.setVisibility(View.INVISIBLE);
            notInLiveText.setVisibility(View.INVISIBLE);
            goToLiveButton.setVisibility(View.INVISIBLE);
        }

        // Start-over visibility follows the presenter alone, independent of seeking.
        if (getPresenter().isStartoverAvailable()) {
            startOverButton.setVisibility(View.VISIBLE);
        } else {
            startOverButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onInitialized() {
        // Does nothing outside landscape or without an activity.
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            swipeableLayout.setVisibility(View.INVISIBLE);
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            if (hideTimer == null) {
                // Hides the swipeable overlay again after five seconds
                hideTimer = new CountDownTimer(5000L, 1000) {
                    @Override
                    public void onTick(final long l) {

                    }

                    @Override
                    public void onFinish() {
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                        swipeableLayout.setVisibility(View.INVISIBLE);
                    }
                };
            }
            // start() restarts the full five-second countdown on each call. The one-second ticks
            // do nothing, and only onFinish hides the overlay.
            hideTimer.start();
            // The overlay was made invisible just above, so this is false here and the 300 ms
            // fade-in runs unless the app is in picture-in-picture.
            boolean visible = (swipeableLayout != null && swipeableLayout.getVisibility() == View.VISIBLE) ? true : false;
            if (!visible && !isInPictureInPicture()) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.reset();
                fadeIn.setDuration(300);
                swipeableLayout.clearAnimation();
                swipeableLayout.setVisibility(View.VISIBLE);
                swipeableLayout.startAnimation(fadeIn);
            }
        }
    }

    @Override
    public void showParentalPrompt(final Runnable runnable, boolean chromecastPrompt) {
        Context context = getContext();

        // If there is no context or the fragment is not resumed, a one-shot observer removes
        // itself and retries with the same arguments on the next resume.
        if (context == null || !isResumed()) {
            // Retry once the fragment is resumed
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(LifecycleOwner owner) {
                    getLifecycle().removeObserver(this);
                    showParentalPrompt(runnable, chromecastPrompt);
                }
            });
        } else if (passwordDialog == null || !passwordDialog.isVisible() || !passwordDialog.getUserVisibleHint()) {
            if (chromecastPrompt) {
                ParentalControlUIHelper.showChromecastPrompt(context, this);
                return;
            } else {
                if (passwordDialog != null) {
                    passwordDialog.dismissAllowingStateLoss();
                }
                // The listener wraps the caller's runnable and two callback variants of this
                // fragment, and the returned dialog is kept so that later prompts and
                // hideBlockedContent can find it.
                final ParentalPopupListener popupListener = new ParentalPopupListener(new RunnableWrapper(runnable, 1), new ParentalPopupCallback(this, 0), new ParentalPopupCallback(this, 1));
                passwordDialog = ParentalControlUIHelper.showPasswordDialog(requireActivity(), popupListener);
            }
        }

        // With an active cast session, the parental blocked overlay is also hidden and the error views shown.
        if (getActivity() != null && ChromecastHelper.isConnected()) {
            // The remote playback is paused only when a current session has a remote media client.
            // The overlay and seek bar are hidden only when basicPlayerFragment exists.
            final CastSession castSession = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession();
            if (castSession != null && castSession.getRemoteMediaClient() != null) {
                castSession.getRemoteMediaClient().pause();
                if (basicPlayerFragment != null) {
                    basicPlayerFragment.hideParentalBlocked();
                    basicPlayerFragment.hideSeekBar();
                }
            }
        }
    }

	/**
	 * Shows a playback error over the player: the [message] with its [errorCode] under it.
	 */
	public void showPlaybackError(String message, String errorCode) {
		// Display is left entirely to the basic player fragment's showMessage.
		getBasicPlayerFragment().showMessage(message, errorCode);
	}
}
