/*
 * Provides the shared presenter that connects a player fragment view with the player presenter it
 * gets from a BasicPlayerUIContract view. It holds the content, delivery, event, channel, playable
 * and chosen track names. attachView pushes these into the player presenter, and most other
 * methods require attachView to have run first. Playback starts along onPlayableReady,
 * startPlayable, applyTrackSelection, then preload and play. Retry and ready actions go through
 * runWhenReady, which isBlockedForLive gates. Subclasses override hooks such as onViewReady,
 * onBeforePlay, onAfterPlay and updateBlockedState to add behaviour.
 */
package tv.mirada.iris.android.androidcomponents.player;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import tv.mirada.iris.android.androidcomponents.live.ZapStreamTask;
import tv.mirada.iris.android.androidcomponents.utility.CastContentHelper;
import tv.mirada.iris.android.androidcomponents.watchontv.WatchOnTvUseCase;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.OfflinePlayable;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.SessionSettings;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.player.Player;
import tv.mirada.iris.android.shared.delivery.DeliveryOTTModule;
import tv.mirada.iris.android.shared.brireria.helper.MetrixHelper;
import tv.mirada.iris.android.shared.brireria.helper.MetrixHelperInterface;
import tv.mirada.iris.android.televisa.utility.CastSender;
import tv.mirada.iris.assembler.UseCaseAssembler;

import unnamed.DelayedRunnable;
import unnamed.PresenterRunnable;

public abstract class PlayerUIPresenter implements PlayerUIContract.Presenter, BasicPlayerUIContract.Listener,
        ZapStreamTask.ZapStreamInterface, CastSender.PlayerListener {
    /**
     * contentDelivery, event, content and playable are copied into the player presenter by
     * attachView, so values set before that call take effect there.
     */
    public ContentDelivery contentDelivery;
    public Event event = null;
    public Channel channel = null;
    public Playable playable;
    public BasicPlayerUIContract.View view;
    public PlayerUIContract.View contractView;
    public BasicPlayerUIContract.Presenter presenter;
    public Content content;
    /**
     * A null track name means no choice, and applyTrackSelection then calls a hook instead. A
     * subtitle name of "DISABLED" selects no subtitle track.
     */
    public String audioTrackName = null;
    public String subtitleTrackName = null;
    /**
     * Stays null until attachView takes it from the player presenter.
     */
    public MetrixHelperInterface metrixHelper = null;
    /*Watch On TV*/
    public OnWatchOnTvClickedListener watchOnTvListener;

    public PlayerUIPresenter(PlayerUIFragment contractView) {
        this.contractView = contractView;
    }

    @Override
    public final void onStreamUnavailable() {
        contractView.openChannelList();
    }


    @Override
    public void setAudioTrack(String trackId) {
        if (presenter != null) {
            presenter.getTracksManager().setSelectedTrack(Player.TrackType.AUDIO, trackId);
        }
    }

    @Override
    public final boolean hasSubtitles() {
        return presenter != null && presenter.hasTrack(Player.TrackType.SUBTITLE);
    }

    @Override
    public final long getBufferedPosition2() {
        return (presenter != null) ? presenter.getBufferedPosition() : 0;
    }

    @Override
    public final long getDuration2() {
        return (presenter != null) ? presenter.getDuration() : 0;
    }

    @Override
    public final void onPlayPressed() {
        contractView.hideTrackSelection();
        contractView.refreshPlaybackUi();
    }

    @Override
    public final void onPausePressed() {
        contractView.showBuffering();
    }

    /*Watch on TV*/
    @Override
    public boolean isOttDelivery() {
        // With either feature on, a delivery is resolved against its content and checked for OTT.
        // Without a delivery, the content sections are checked instead. The result is false when
        // both are null.
        boolean useCaseEnabled = UseCaseAssembler.getRemoteControlUseCase().isRemoteControlEnabled();

        boolean watchOnTvEnabled = WatchOnTvUseCase.isEnabled();

        if (watchOnTvEnabled || useCaseEnabled) {
            return (contentDelivery != null)
                    ? DeliveryOTTModule.isOtt(DeliveryOTTModule.resolveDelivery(
                    contentDelivery.content, contentDelivery))
                    : (content != null && DeliveryOTTModule.hasOtt(content.sections));
        }
        return false;
    }

    @Override
    public final Map getSubtitleTracks() {
        // Returns an empty map without a player presenter or subtitle tracks. Otherwise it returns
        // the presenter's track info map for subtitles.
        Map subtitleList = Collections.emptyMap();

        if (presenter != null) {

            if (presenter.getTrackList(Player.TrackType.SUBTITLE).size() > 0) {
                subtitleList = presenter.getTrackInfo(Player.TrackType.SUBTITLE);

            }

        }
        return subtitleList;
    }

    @Override
    public final Map getAudioTracks() {
        Map audioList = Collections.emptyMap();

        if (presenter != null) {

            if (presenter.getTrackList(Player.TrackType.AUDIO).size() > 0) {
                audioList = presenter.getTrackInfo(Player.TrackType.AUDIO);

            }

        }
        return audioList;
    }

    @Override
    public final void onStopped() {
        contractView.showEndScreen();
        contractView.refreshPlaybackUi();
    }

    @Override
    public boolean isStartoverAvailable() {
        // Startover counts as available whenever the checker's result is not marked blocked for
        // this content, event and delivery.
        return !AndroidIrisInterface.startoverChecker.check(content, event, contentDelivery).blocked;
    }

    @Override
    public final boolean hasSelectableTracks() {
        return presenter != null && (presenter.getTrackList(Player.TrackType.AUDIO).size() > 0
                || presenter.getTrackList(Player.TrackType.SUBTITLE).size() > 0);
    }

    @Override
    public final void onReadyForPlayback() {
        // When the gate passes, the overlay is hidden in every case, but playback resumes only
        // while the view is in the resumed state.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                contractView.hideOverlay();
                if (contractView.isResumedState()) {
                    presenter.resumePlayback();
                }
            }
        });
    }

    @Override
    public void onVolumeChanged(Float volume) {
        // A positive volume shows the pause icon and the playback UI. Zero shows the play icon,
        // and with a delivery it posts a follow-up action one second later on the fragment's main
        // handler. A negative volume only reaches the picture-in-picture part.
        if (volume > 0) {
            contractView.setPlayPauseIcon(R.drawable.pause);
            contractView.showPlaybackUi();
        } else if (volume == 0) {
            contractView.setPlayPauseIcon(R.drawable.play);

            if (contentDelivery != null) {
                ((PlayerUIFragment) contractView).mainHandler.postDelayed(new PresenterRunnable(this, 0), 1000L);
            }
        }
        if (contractView.getFragment() != null && contractView.getFragment().getActivity() != null) {
            if (contractView.getFragment().getActivity().isInPictureInPictureMode()) {
                contractView.updatePictureInPicture();

                // In picture-in-picture mode, a zero volume on a non-offline playable reports a
                // pause, unless MetrixHelper.paused is already set.
                if (volume == 0 && !(playable instanceof OfflinePlayable)) {
                    if (!MetrixHelper.paused) {
                        metrixHelper.reportPause(null);
                    }
                }
            }
        }
    }

    @Override
    public void onEventReady(Event event) {
        // Uses the same change test as the live presenter, but only refreshes the blocked state.
        if (this.event == null && event != null
                || this.event != null && !this.event.equals(event)) {
            if (presenter != null) {
                presenter.setCurrentEvent(event);
            }

            this.event = event;

            updateBlockedState();
        }
    }

    @Override
    public final void stopPlayback(boolean showStopped) {
        // Uses the player presenter without a null check, so attachView must have run.
        presenter.toggleFullscreen();

        if (showStopped) {
            contractView.showStopped();
        }
    }

    @Override
    public final void onFullscreenToggled() {
        onViewReady();
    }

    @Override
    public final Event getEvent() {
        return event;
    }


    public void onViewReady() {
    }

    @Override
    public void setSubtitleTrack(String trackId) {
        // "DISABLED" turns subtitles off. Any other id turns them on and selects it. A null
        // trackId throws NullPointerException from compareTo.
        if (trackId.compareTo("DISABLED") == 0 && presenter != null) {
            presenter.setTrackEnabled(Player.TrackType.SUBTITLE, false);
        } else if (presenter != null) {
            presenter.setTrackEnabled(Player.TrackType.SUBTITLE, true);
            presenter.getTracksManager().setSelectedTrack(Player.TrackType.SUBTITLE, trackId);
        }
    }

    @Override
    public final void onChannelSelected(Channel channel) {
        Objects.toString(channel);

        // The channel field changes only when both the channel and the player presenter exist. The
        // blocked state is recomputed in every case.
        if (channel != null && presenter != null) {
            this.channel = channel;
            presenter.setCurrentChannel(channel);
        }

        updateBlockedState();
    }

    @Override
    public final SessionSettings getSessionSettings() {
        // Missing tracks give empty language strings. subtitlesEnabled is set only when a subtitle
        // track is selected, and otherwise keeps the SessionSettings default.
        SessionSettings sessionSettings = new SessionSettings();

        Player.Track audio = presenter.getTracksManager().getSelectedTrack(Player.TrackType.AUDIO);
        sessionSettings.audioLanguage = (audio != null) ? audio.language : "";

        Player.Track subtitle = presenter.getTracksManager().getSelectedTrack(Player.TrackType.SUBTITLE);
        sessionSettings.subtitleLanguage = (subtitle != null) ? subtitle.language : "";

        if (subtitle != null) {
            sessionSettings.subtitlesEnabled = hasSubtitles();
        }
        return sessionSettings;
    }

    @Override
    public final Channel getChannel() {
        return channel;
    }

    @Override
    public final void onPlayableReady(Playable playable, String audioTrack, String subtitleTrack) {
        // Track names are stored before starting, so applyTrackSelection inside startPlayable uses
        // them.
        audioTrackName = audioTrack;
        subtitleTrackName = subtitleTrack;
        startPlayable(playable);
    }

    @Override
    public void onBufferingChanged() {
        contractView.showPlaybackError();
    }

    @Override
    public final void setResizeMode(Player.MediaResizeMode resizeMode) {
        if (presenter != null) {
            presenter.setResizeMode(resizeMode);
        }
    }

    @Override
    public final void onPausePressed2() {
        presenter.showControls();
    }

    @Override
    public final Player.Track getAudioTrack() {
        return presenter.getTracksManager().getSelectedTrack(Player.TrackType.AUDIO);
    }

    @Override
    public final void onRetryPlayback() {
        runWhenReady(new PresenterRunnable(this, 2));
    }

    @Override
    public final void releasePlayer() {
        // A playing, non-offline playable reports a stop before stepping back. Either way, the
        // delay offset is set from the current position.
        if (view.getPresenter().isPlaying() && !(playable instanceof OfflinePlayable)) {
            metrixHelper.reportStop();
            view.getPresenter().skipBackward();
        }

        view.getPresenter().setDelayOffset(presenter.getPosition());
    }

    @Override
    public final void updatePlayPauseIcon() {
        if (presenter != null) {
            // The checks run in order, so a loaded-media state wins over playing. For example,
            // loaded and playing shows the play icon. Ended only clears the view's error.
            if (presenter.isMediaLoaded()) {
                contractView.setPlayPauseIcon(R.drawable.play);
            } else if (presenter.isPlaying()) {
                contractView.setPlayPauseIcon(R.drawable.pause);
            } else if (presenter.isEnded()) {
                view.clearError();
            }
        }
    }

    @Override
    public final void onReload() {
        retryLastAction();
    }

    public final void runWhenReady(Runnable runnable) {
        // Runs the action at once when isBlockedForLive returns true. Otherwise the action is
        // dropped and only the retry prompt appears. For example, in the live presenter with no
        // channel set, the action runs.
        if (isBlockedForLive()) {
            runnable.run();
        } else {
            contractView.showRetryPrompt();
        }
    }

    @Override
    public final String getAudioTrackName() {
        Player.Track audioTrack = presenter.getTracksManager().getSelectedTrack(Player.TrackType.AUDIO);

        return (audioTrack != null) ? audioTrack.id : null;
    }

    public void onBeforePlay(Playable playable) {

    }

    public void onAfterPlay(Playable playable) {

    }

    @Override
    public final String getSubtitleTrackName() {
        Player.Track subtitleTrack = presenter.getTracksManager().getSelectedTrack(Player.TrackType.SUBTITLE);

        // Returns the same "DISABLED" sentinel that setSubtitleTrack and applyTrackSelection
        // recognise.
        return (subtitleTrack != null) ? subtitleTrack.id : "DISABLED";
    }

    public final void applyTrackSelection() {
        // Each track type is handled on its own. A null name calls the hook, and a name is
        // selected on the current playable. For example, a subtitle name of "DISABLED" selects
        // null, while a null audio name calls onBeforePlay.
        if (audioTrackName == null) {
            onBeforePlay(playable);
        } else {
            presenter.selectTrack(playable, Player.TrackType.AUDIO, audioTrackName);
        }

        if (subtitleTrackName == null) {
            onAfterPlay(playable);
        } else {
            presenter.selectTrack(playable, Player.TrackType.SUBTITLE, subtitleTrackName.equals("DISABLED") ? null : subtitleTrackName);
        }
    }

    @Override
    public final long getPosition2() {
        return (presenter != null) ? presenter.getPosition() : 0;
    }

    public void togglePlayback() {
        // Does nothing unless the view is resumed. The branches are tried in order, so only the
        // first matching player state acts.
        if (contractView.isResumedState()) {
            if (presenter.isMediaLoaded()) {
                presenter.showControls();
                contractView.setPlayPauseIcon(R.drawable.pause);
            } else if (presenter.isPlaying()) {
                presenter.restartPlayback();
                contractView.setPlayPauseIcon(R.drawable.play);
            } else if (presenter.hasNextContent()) {
                view.clearError();
                presenter.hideSubtitles();
            }
        }
    }

    @Override
    public final void onPlaybackStarted() {
        ((PlayerUIFragment) contractView).mainHandler.postDelayed(new PresenterRunnable(this, 1), 1000L);
    }

    public void startPlayable(Playable playable) {
        // The playable is stored first because applyTrackSelection reads this field. The preload
        // is cleared before the new item plays.
        this.playable = playable;

        contractView.showPreparing();
        applyTrackSelection();

        presenter.preloadPlayable(null);
        presenter.playItem(playable);
    }

    public void retryLastAction() {
        // Wraps the retry in a DelayedRunnable with zero delay, subject to the same gate as other
        // ready actions.
        runWhenReady(new DelayedRunnable(this, 0L, 1));
    }

    @Override
    public void onErrorOccurred() {
        // The error and retry prompt are deferred until the player is ready, and only while the
        // view is resumed. The resize mode is reset to box in every case.
        if (presenter != null && !presenter.isMediaLoaded()) {
            contractView.setPlayPauseIcon(R.drawable.pause);
        }

        contractView.showPlaybackUi();
        if (presenter != null && contractView.isResumedState()) {
            contractView.runOnPlayerReady(new Runnable() {
                @Override
                public void run() {
                    contractView.showError();

                    contractView.showRetryPrompt();
                }
            });
        }

        setResizeMode(Player.MediaResizeMode.RESIZE_MODE_BOX);

        if (contractView.getFragment() != null && contractView.getFragment().getActivity() != null) {
            if (contractView.getFragment().getActivity().isInPictureInPictureMode()) {
                contractView.updatePictureInPicture();
            }
        }
    }


    /* Watchontv */
    public void onWatchOnTvClicked() {
        if (watchOnTvListener != null) {
            watchOnTvListener.onWatchOnTvSelected();
        }
    }

    @Override
    public void updateBlockedState() {
        // In this base version, unblocking only unmutes. LivePlayerUIPresenter replaces it with a
        // parental check.
        if (presenter != null) {
            presenter.setMuted(false);
        }
    }

    public final void setupCastSession(CastContentHelper helper) {
        // Copies the selected audio and subtitle languages into the cast metadata. A CastSender is
        // started, with this object as its listener, only when the player is neither buffering nor
        // already casting.
        if (helper == null) {
            return;
        }

        Player.Track audioTrack = presenter.getTracksManager().getSelectedTrack(Player.TrackType.AUDIO);
        if (audioTrack != null) {
            helper.metadataBuilder.setAudioLanguage(
                    presenter.getTracksManager().getSelectedTrack(Player.TrackType.AUDIO).language
            );
        }

        Player.Track subtitleTrack = presenter.getTracksManager().getSelectedTrack(Player.TrackType.SUBTITLE);
        if (subtitleTrack != null) {
            helper.metadataBuilder.setSubtitleLanguage(
                    presenter.getTracksManager().getSelectedTrack(Player.TrackType.SUBTITLE).language
            );
        }

        if (!presenter.isBuffering() && !presenter.isCasting() && presenter != null) {
            new CastSender(helper, contractView.getFragment(), playable, this)
                    .startCasting();
        }
    }

    @Override
    public void attachView(BasicPlayerUIContract.View view) {
        // The order matters. The player presenter is taken from the view and this object is
        // registered as its listener before the delivery, content, playable and event are pushed
        // in. The metrix helper is fetched last.
        this.view = view;
        presenter = view.getPresenter();
        presenter.addListener(this);
        presenter.setContentDelivery(contentDelivery);
        presenter.loadContent(content);
        presenter.preloadPlayable(playable);
        presenter.setCurrentEvent(event);
        metrixHelper = presenter.getMetrixHelper();
    }

    @Override
    public final Player.Track getSubtitleTrack() {
        return presenter.getTracksManager().getSelectedTrack(Player.TrackType.SUBTITLE);
    }

    /*Watch On tv*/
    public interface OnWatchOnTvClickedListener {
        void onWatchOnTvSelected();
    }
}
