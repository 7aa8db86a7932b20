/*
 * Keeps a playback bookmark in step with the player. syncBookmark reads duration, position, limits
 * and track choices from a delegate, then works out the position to store: 0 near the start, null
 * near the end, otherwise the position itself. It copies the audio and subtitle choices into the
 * bookmark's session settings. When the stored position changes, it queues a LockedRunnable on the
 * executor. lastPosition is shared between calls so that unchanged positions are not sent again.
 */
package tv.mirada.iris.domain;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import tv.mirada.iris.android.androidinterface.model.Bookmark;
import tv.mirada.iris.android.androidinterface.model.SessionSettings;

import unnamed.BookmarkTask;
import unnamed.LockedRunnable;

public class BookmarkUpdateHelper {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ScheduledExecutorService executor;
    public final UpdateBookmarkUseCase updateBookmarkUseCase;
    public final BookmarkTask tickRunnable = new BookmarkTask(this, 0);

    public ScheduledFuture pendingUpdate;
    public BookmarkUpdateHelperDelegate delegate;
    public Bookmark bookmark;
    /**
     * Holds the last position sent to the executor. Because it starts at 0, a first sync that
     * resolves to 0 queues nothing.
     */
    public Integer lastPosition = 0;

    public BookmarkUpdateHelper(ScheduledThreadPoolExecutor ex, UpdateBookmarkUseCase updateBookmarkUseCase) {
        this.executor = ex;
        this.updateBookmarkUseCase = updateBookmarkUseCase;
    }

    public final void syncBookmark(){
        // Nothing happens until both the bookmark and the delegate have been set.
        if (this.bookmark == null || this.delegate == null) {
            return;
        }

        int duration = delegate.getDuration();
        int position = delegate.getPosition();

        int minPosition = delegate.getMinPosition();
        int offset = delegate.getEndOffset();
        Bookmark tempBookmark;
        if (delegate.isBookmarkEnabled()) {
            // Worked example with duration 3600 and minPosition 0: ratio 108, the start window is
            // capped at 60 and thresTime at 60. Position 30 becomes 0, position 3560 (40 from the
            // end) becomes null, and position 1800 is kept. With duration 1000, both the start
            // window and thresTime are 30.
            double ratioDuration = duration * 0.03;
            int minPositionTranscodingAux = (int) (minPosition + ratioDuration);
            int minPositionTranscoding = minPositionTranscodingAux > minPosition + 60 ? minPosition + 60 : minPositionTranscodingAux;
            int thresTime = ratioDuration <= 60 ? (int) ratioDuration : 60;
            // The end offset is taken off the duration first, so the "near the end" test counts
            // from the adjusted end.
            int adjustedDuration = duration - offset;
            Integer newPosition = null;

            if (position < minPositionTranscoding) {
                newPosition = 0;
            } else if (adjustedDuration - position < thresTime) {
                newPosition = null;
            } else {
                newPosition = position;
            }

            String lang = delegate.getAudioLanguage();
            String subtitleLanguage = delegate.getSubtitleLanguage();
            boolean subtitlesEnabled = delegate.isSubtitleEnabled();
            tempBookmark = this.bookmark;

            if (tempBookmark != null) {
                SessionSettings sessionSettings = tempBookmark.sessionSettings;
                if (sessionSettings == null) {
                    sessionSettings = new SessionSettings();
                    tempBookmark.sessionSettings = sessionSettings;
                }

                // Track choices are only recorded once playback has moved past 0. A null language
                // leaves the stored value unchanged.
                if (position > 0) {
                    if (lang != null) {
                        sessionSettings.audioLanguage = lang;
                    }

                    if (subtitleLanguage != null) {
                        sessionSettings.subtitleLanguage = subtitleLanguage;
                    }

                    sessionSettings.subtitlesEnabled = subtitlesEnabled;
                }
            }

            boolean needsUpdate;
            Integer previousPosition = lastPosition;
            // The == test is true when both are null or the same boxed object. compareTo then
            // covers equal values held in different Integer objects.
            if (previousPosition == newPosition) {
                needsUpdate = false;
            } else if (previousPosition == null) {
                needsUpdate = true;
            } else if (newPosition == null) {
                needsUpdate = true;
            } else {
                needsUpdate = previousPosition.compareTo(newPosition) != 0;
            }
            if (needsUpdate) {
                executor.execute(new LockedRunnable(this, newPosition, 21));
                // lastPosition changes only after the task is queued, so a later sync with the
                // same position is skipped.
                lastPosition = newPosition;
            }

        } else if (duration != 0 && position >= duration) {
            // Reached only when bookmarking is disabled. The task is queued once position reaches
            // the duration, and a duration of 0 never triggers it.
            executor.execute(new BookmarkTask(this, 1));
        }
    }

    public interface BookmarkUpdateHelperDelegate {

        public int getEndOffset();

        public String getAudioLanguage();

        public boolean isSubtitleEnabled();

        public int getPosition();

        public String getSubtitleLanguage();

        public boolean isBookmarkEnabled();

        int getDuration();

        int getMinPosition();

    }
}
