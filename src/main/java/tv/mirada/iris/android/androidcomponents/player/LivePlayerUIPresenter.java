/*
 * Drives live-channel playback on top of the shared player presenter. attachView marks the content
 * as live and registers this object with the view's player presenter. After that, incoming events
 * and channels update the shared event and channel fields and trigger a parental blocking check,
 * which mutes the player and shows a prompt while content is blocked. The playbackActive flag
 * tracks whether playback follows the live edge: setPlaybackLive flips it, canSeek reports it, and
 * a zero volume turns it off. Startover goes through seekToOffset, which loads full content
 * asynchronously and hands the refreshed event to the listener.
 */
package tv.mirada.iris.android.androidcomponents.player;

import java.util.Objects;

import tv.mirada.iris.android.androidcomponents.utility.CastContentHelper;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable;
import tv.mirada.iris.android.cast.ChromecastHelper;
import tv.mirada.iris.android.shared.CollectionUtils;
import tv.mirada.iris.assembler.StartoverPlayerAssembler;
import tv.mirada.iris.domain.UserFeaturesUseCase;
import tv.mirada.iris.domain.content.GetFullContentUseCase;
import tv.mirada.iris.domain.parental.BlockingStatus;
import tv.mirada.iris.domain.parental.ParentalControl;
import tv.mirada.iris.domain.profile.LastZappedChannelUseCase;
import tv.mirada.iris.presenters.parental.UnlockedChannelEventParentalOverride;
import tv.mirada.iris.uiframework.core.CapabilityDecisions;

import unnamed.DeferredActionRunnable;

public class LivePlayerUIPresenter extends PlayerUIPresenter implements LivePlayerUIContract.Presenter {

    public final LastZappedChannelUseCase lastZappedChannelUseCase;
    public final UserFeaturesUseCase userFeaturesUseCase;
    /**
     * Last event and channel pair found blocked. updateBlockedState compares against these to skip
     * repeat checks, so the same pair does not get a second prompt. Both are reset to null when
     * content is unblocked.
     */
    public Event blockedEvent = null;
    public Channel blockedChannel = null;
    public LivePlayerUIListener listener;
    /**
     * Starts true and changes only through setPlaybackLive. canSeek returns it, and
     * onVolumeChanged reads it so that leaving live happens once per run of zero volumes.
     */
    public boolean playbackActive = true;

    /**
     * Reset to 0 each time playback goes live and passed to the player presenter as the start
     * time. Leaving live keeps its value.
     */
    public long seekPosition = 0;
    public final ParentalControl parentalControl;

    /**
     * The base class stores only contractView. The view and the player presenter stay null until
     * attachView runs.
     */
    public LivePlayerUIPresenter(LivePlayerUIFragment contractView, LastZappedChannelUseCase lastZappedChannelUseCase, UserFeaturesUseCase userFeaturesUseCase, ParentalControl parentalControl) {
        super(contractView);
        this.lastZappedChannelUseCase = lastZappedChannelUseCase;
        this.userFeaturesUseCase = userFeaturesUseCase;
        this.parentalControl = parentalControl;
    }

    public final void resumeLastChannel() {
        this.view.hideParentalBlocked();
        contractView.resetControls();
        // Resumes only when the view's presenter has a current channel and more content. Otherwise
        // only the parental blocked overlay is hidden and the controls are reset.
        if (this.view.getPresenter().getCurrentChannel() != null && this.view.getPresenter().hasNextContent()) {
            // Restarts the playable field, which startPlayable last stored, using the audio and
            // subtitle tracks remembered for this channel id.
            Channel channel = this.view.getPresenter().getCurrentChannel();

            String audioTrack = null;
            String subtitleTrack = null;

            if (channel != null) {
                audioTrack = lastZappedChannelUseCase.getAudioTrack(channel.id);
                subtitleTrack = lastZappedChannelUseCase.getSubtitleTrack(channel.id);
            }

            // onPlayableReady stores both track names before starting, so applyTrackSelection
            // applies them. A null name makes it call the matching hook instead.
            onPlayableReady(playable, audioTrack, subtitleTrack);
        }
    }

    @Override
    public final void setQualityIndex(int index) {
        if (view != null) {
            view.placeFingerprint(index);
        }
    }

    @Override
    public final void setAudioTrack(String trackId) {
        // Keeping the name lets applyTrackSelection reselect this track the next time a playable
        // starts.
        if (!Objects.equals(trackId, audioTrackName)) {
            audioTrackName = trackId;
        }

        super.setAudioTrack(trackId);

        if (listener != null) {
            listener.onChannelChanged(trackId);
        }
    }

    @Override
    public final boolean isBlockedForLive() {
        // Returns false only when channel, event and event content are all present and either
        // trickplay is disabled or the content is live-blocked. Any other case returns true,
        // including any null among the three. The base runWhenReady runs its action only when this
        // is true.
        return !(channel != null && event != null && event.content != null
                && (channel.trickplaysDisabled || event.content.liveBlocked));
    }

    @Override
    public final boolean isStartoverAvailable() {
        // Requires the base checker to allow it, a current event flagged startOverAvailable, and
        // the NSTARTOVER_AVAILABLE feature. The feature defaults to false when absent.
        return super.isStartoverAvailable()
                && event != null
                && event.startOverAvailable
                && userFeaturesUseCase.hasFeature("NSTARTOVER_AVAILABLE", false);
    }

    @Override
    public final void onVolumeChanged(Float volume) {
        super.onVolumeChanged(volume);
        // The playbackActive check means only the first zero leaves live mode. onLiveStarted is
        // still sent on every volume change.
        if (volume == 0 && playbackActive) {
            setPlaybackLive(false);
        }
        if (listener != null) {
            listener.onLiveStarted();
        }
    }

    @Override
    public final void onEventReady(Event event) {
        // Acts only on a real change: from no event to an event, or between events that equals
        // treats as different. A repeated equal event does nothing.
        if (this.event == null && event != null
                || this.event != null && !this.event.equals(event)) {
            if (presenter != null) {
                presenter.setCurrentEvent(event);
            }
            this.event = event;

            ((LivePlayerUIContract.View) contractView).showLiveControls();
            contractView.seekTo(0L);

            updateBlockedState();
        }
    }

    @Override
    public final void onLiveToggle() {
        // Goes live first, so the start time is reset to 0 before either local playback or casting
        // continues.
        setPlaybackLive(true);

        // check for chromecast.
        if (ChromecastHelper.isDisconnected()) {
            if (presenter.isReady()) {
                presenter.toggleFullscreen();
                applyTrackSelection();
                presenter.hideSubtitles();
            }
        } else {
            castCurrentContent();
        }
    }

    @Override
    public final void setSubtitleTrack(String track) {
        super.setSubtitleTrack(track);
        if (listener != null) {
            listener.onChannelSelected(track);
        }
    }

    @Override
    public final void castCurrentContent() {
        // A null helper skips the field setup, but the channel info and cast preparation still
        // run, and setupCastSession then returns at once.
        CastContentHelper helper = contractView.getCastHelper();
        if (helper != null) {
            helper.channel = this.channel;
            helper.event = this.event;
            helper.metadataBuilder.setContentData(channel);
            helper.contentType = CastContentHelper.PlayerContentType.LIVE;

            if (event != null) {
                helper.eventId = event.eventId;
            }
        }

        view.showChannelInfo(channel, event);
        contractView.prepareCastStart();

        setupCastSession(helper);
    }

    @Override
    public final boolean isLive() {
        // Reports the player presenter's casting state, and false before attachView.
        if (presenter == null) {
            return false;
        }

        return presenter.isCasting();
    }


    @Override
    public final void attachView(BasicPlayerUIContract.View view) {
        super.attachView(view);
        // super.attachView has already stored this same player presenter in the presenter field.
        BasicPlayerUIContract.Presenter presenter = view.getPresenter();
        presenter.setContentType(BasicPlayerUIContract.PlayerContentType.LIVE);
        presenter.attachLivePresenter(this);
    }

    @Override
    public final void seekToOffset(int offset) {
        // Without NSTARTOVER_AVAILABLE nothing happens. With it but without NSTARTOVER_ENABLED,
        // the unavailable notice is shown. With both and a current event, full content is fetched
        // asynchronously, and failures are ignored.
        if (userFeaturesUseCase.hasFeature("NSTARTOVER_AVAILABLE", false)) {
            if (userFeaturesUseCase.hasFeature("NSTARTOVER_AVAILABLE", false) &&
                    userFeaturesUseCase.hasFeature("NSTARTOVER_ENABLED", false)) {
                if (event != null) {
                    GetFullContentUseCase.execute(
                            event.content,
                            event,
                            null,
                            null,
                            null,
                            new GetFullContentUseCase.GetFullContentUseCaseListener() {
                                @Override
                                public void onFailure() {
                                    // Do nothing
                                }

                                @Override
                                public void onContentLoaded(Content result) {
                                    if (result != null && !CollectionUtils.isEmpty(result.deliveries)
                                            && (result.deliveries.get(0) instanceof Event) ) {
                                        // Update start over playables for the event
                                        Event newEvent = (Event) result.deliveries.get(0);
                                        // check if it is still the current event.
                                        if (newEvent != null
                                                && event != null
                                                && newEvent.eventId.equals(event.eventId)) {
                                            // Only the startover playables are copied onto the
                                            // current event object, and the listener then receives
                                            // that object with the requested offset.
                                            event.startOverPlayables = newEvent.startOverPlayables;
                                            if (listener != null) {
                                                listener.onEventSelected(event, offset);
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            } else {
                contractView.showStartoverUnavailable();
            }
        }
    }

    @Override
    public final boolean canSeek() {
        return playbackActive;
    }

    @Override
    public final void onPlayerEvent() {
        stopPlayback(false);
    }

    @Override
    public final void setPlaybackLive(boolean playbackActive) {
        // Every call updates fullscreen to match the flag, hides the live controls and notifies
        // onBackRequested. Only going live resets the start time.
        if (playbackActive) {
            seekPosition = 0;
            presenter.setStartTime(seekPosition);
        }
        this.playbackActive = playbackActive;
        presenter.setFullscreen(playbackActive);
        ((LivePlayerUIContract.View) contractView).hideLiveControls();
        if (listener != null) {
            listener.onBackRequested();
        }
    }

    @Override
    public final void togglePlayback() {
        // When live pause is allowed, a playing, resumed player with positive speed first leaves
        // live mode and reports the pause, then the base toggle runs. Otherwise, if startover is
        // available and nothing is being cast, playback jumps to the startover offset.
        if (CapabilityDecisions.getInstance().canPauseLive()) {
            if (presenter != null && contractView.isResumedState() && presenter.isPlaying() && presenter.getPlaybackSpeed() > 0f) {
                setPlaybackLive(false);
                metrixHelper.reportLivePause();
            }
            super.togglePlayback();
        } else if (isStartoverAvailable() && ChromecastHelper.isDisconnected()) {
            seekToOffset(StartoverPlayerAssembler.startOffset);
        }
    }

    @Override
    public final void onErrorOccurred() {
        // The base handling of errors runs first. The listener close request and the parental
        // override update below follow it.
        super.onErrorOccurred();
        if (listener != null) {
            listener.onCloseRequested();

            // Skipped while this.event is null, since there is nothing to unlock yet.
            // The override is updated only when a listener is set.
            if (parentalControl instanceof UnlockedChannelEventParentalOverride && this.event != null) {
                UnlockedChannelEventParentalOverride override = (UnlockedChannelEventParentalOverride) parentalControl;
                override.setUnlockedChannelId(this.event.channelId);
                override.setUnlockedEvent(this.event);
            }
        }
    }

    @Override
    public final void updateBlockedState() {
        // The event's own channel wins over the channel field when an event is present.
        Channel channel = event != null ? event.getChannel() : this.channel;

        // Compares by reference, so the same objects skip the check, while a new object equal to a
        // blocked one is checked again. After an unblock, both fields are null, so a null event
        // with a null channel also returns here.
        if (event == blockedEvent && channel == blockedChannel) {
            return;
        }

        // Event and channel are checked together, and either may be null at this point.
        BlockingStatus blockingStatus = parentalControl.getBlockingStatus(new ParentalControlBlockable[]{event, channel});
        boolean shouldBlock = blockingStatus.isBlocked();
        if (shouldBlock) {
            blockedEvent = event;
            blockedChannel = channel;
            // Muting stays until a later call finds the content unblocked. The prompt is flagged
            // adult only for BlockingStatus.ADULT.
            presenter.setMuted(true);
            contractView.showParentalPrompt(new DeferredActionRunnable(10, this, event, channel), blockingStatus == BlockingStatus.ADULT);
        } else {
            // Clearing the pair lets a later block of the same event and channel prompt again.
            blockedEvent = null;
            blockedChannel = null;
            presenter.setMuted(false);
            contractView.hideBlockedContent();
        }
    }
}
