package tv.mirada.iris.android.androidcomponents.player;

import tv.mirada.iris.android.androidcomponents.utility.CastContentHelper;
import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper;
import tv.mirada.iris.android.androidinterface.model.Bookmark;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.VODProgramme;
import tv.mirada.iris.domain.BookmarkUpdateHelper;

/**
 * Presenter of the video-on-demand player (VODPlayerUIFragment): plays the fragment's playable
 * (a VOD delivery, catch-up, trailer or recording), seeks from the seek bar, keeps the bookmark
 * helper in step with playback and goes on to the next episode through the continuity helper.
 */
public class VODPlayerUIPresenter extends PlayerUIPresenter implements VODPlayerUIContract.Presenter {

    /** The saved position the playback started from, or null. */
    public Bookmark bookmark;
    /** The recording played, or null for VOD and catch-up. */
    public Recording recording;
    /** Writes the position back to the bookmark service while playing; null when not bookmarked. */
    public BookmarkUpdateHelper bookmarkUpdateHelper;
    /** Knows the next episode of a series; null outside series. */
    public PlaybackContinuityHelper continuityHelper;

    public VODPlayerUIPresenter(VODPlayerUIFragment contractView) {
        super(contractView);
    }

    /**
     * The playable that prepareContent starts; set before the view is attached.
     */
    public void setPlayable(Playable playable) {
        this.playable = playable;
    }

    @Override
    public void attachView(BasicPlayerUIContract.View view) {
        super.attachView(view);
        if (recording != null) {
            presenter.playRecording(recording);
        }
    }

    @Override
    public void seekToProgress(int progress) {
        if (presenter != null) {
            presenter.seek(progress);
        }
    }

    /**
     * The player is being prepared: the title shows what is about to play.
     */
    @Override
    public void prepareContent() {
        ((SeekeablePlayerUIContract.View) contractView).updateTitle(content, contentDelivery, playable);
    }

    @Override
    public boolean hasNextEpisode() {
        return continuityHelper != null && continuityHelper.nextEpisode != null;
    }

    /**
     * The continuity information only knows the episode after this one.
     */
    @Override
    public boolean hasPreviousEpisode() {
        return false;
    }

    @Override
    public void playNextEpisode() {
        if (hasNextEpisode() && continuityHelper.delegate != null) {
            continuityHelper.delegate.onPlaybackRequested(true);
        }
    }

    @Override
    public void playPreviousEpisode() {
        if (hasPreviousEpisode() && continuityHelper.delegate != null) {
            continuityHelper.delegate.onPlaybackRequested(false);
        }
    }

    /**
     * The screen goes away: the last position is written to the bookmark and playback stops.
     */
    @Override
    public void releaseResources() {
        if (bookmarkUpdateHelper != null) {
            bookmarkUpdateHelper.syncBookmark();
        }
        if (presenter != null) {
            presenter.stopPlayback();
        }
    }

    @Override
    public void onFragmentPaused() {
        if (bookmarkUpdateHelper != null) {
            bookmarkUpdateHelper.syncBookmark();
        }
        if (presenter != null && presenter.isPlaying() && !presenter.isInPictureInPicture()) {
            presenter.pausePlayback();
        }
    }

    @Override
    public void onFragmentResumed() {
        if (presenter != null && presenter.isPaused()) {
            presenter.resumePlayback();
        }
    }

    /**
     * Video on demand has no live edge: there is nothing to follow.
     */
    @Override
    public void setPlaybackLive(boolean isEnable) {
    }

    /**
     * On-demand playback is never held back by a live block: actions run at once.
     */
    @Override
    public boolean isBlockedForLive() {
        return true;
    }

    @Override
    public void castCurrentContent() {
        CastContentHelper helper = contractView.getCastHelper();
        if (helper != null) {
            helper.contentId = content != null ? content.id : null;
            if (recording != null) {
                helper.metadataBuilder.setContentData(recording, content);
            } else if (contentDelivery instanceof VODProgramme) {
                helper.metadataBuilder.setContentData((VODProgramme) contentDelivery);
            }
            if (bookmark != null) {
                helper.metadataBuilder.setBookmark(bookmark);
            }
        }
        contractView.prepareCastStart();
        setupCastSession(helper);
    }

    /**
     * Casting has started: local playback stops and the stopped state is shown.
     */
    @Override
    public void onPlayerEvent() {
        stopPlayback(true);
    }
}
