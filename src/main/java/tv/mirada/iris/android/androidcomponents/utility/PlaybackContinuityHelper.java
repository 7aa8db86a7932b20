package tv.mirada.iris.android.androidcomponents.utility;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function1;

import tv.mirada.iris.android.androidcomponents.extendedinfo.PlaybackContinuityOptionsDialogFragment;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable;
import tv.mirada.iris.domain.content.GetFullContentUseCase;
import tv.mirada.iris.domain.parental.ParentalControl;

/**
 * What comes after the current playback of an episode: the next episode, the content to show
 * over the player and the content to show as info. It also backs the continuity options dialog
 * (play next, continue watching, stop).
 */
public class PlaybackContinuityHelper implements
        PlaybackContinuityOptionsDialogFragment.OnPlaybackContinuityOptionsDialogVisibilityChanged {

    /**
     * What the user chose in the continuity dialog, in the dialog's order.
     */
    public enum Action {
        START_NEXT_EPISODE,
        CONTINUE_WATCHING,
        STOP_PLAYER
    }

    /**
     * One option of the continuity dialog; the list shows its label.
     */
    public static class PlaybackContinuityOptionElement {

        public final String label;
        public final Action type;

        public PlaybackContinuityOptionElement(String label, Action type) {
            this.label = label;
            this.type = type;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Carries out the user's choice.
     */
    public interface Delegate {

        void onPlaybackRequested(boolean nextEpisode);

        void onCancelled();
    }

    /**
     * A screen whose extended info follows the playback.
     */
    public interface OnExtendedInfoChangedListener {
    }

    public final Object view;
    public final Executor executor;
    public final Object previousNextEpisodeUseCase;
    public final ParentalControl parentalControl;
    public final boolean autoPlay;

    public Delegate delegate;
    public Content content;
    public Object continuityInfo;
    public Content nextEpisode;
    public Content overlayContent;
    public Object overlayContext;
    public Content infoContent;
    public Object infoContext;
    public boolean isDialogShown = false;

    public PlaybackContinuityHelper(Object view, Executor executor, Object previousNextEpisodeUseCase,
                                    ParentalControl parentalControl, boolean autoPlay) {
        this.view = view;
        this.executor = executor;
        this.previousNextEpisodeUseCase = previousNextEpisodeUseCase;
        this.parentalControl = parentalControl;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onDialogShown() {
        isDialogShown = true;
    }

    @Override
    public void onDialogDismissed() {
        isDialogShown = false;
    }

    /**
     * Loads the full record of [content] and answers whether it can be shown: it loaded and
     * parental control does not block it.
     */
    public final void resolveContent(Content content, Object context, final Function1 callback) {
        GetFullContentUseCase.execute(content, null, null, null, null,
                new GetFullContentUseCase.GetFullContentUseCaseListener() {
                    @Override
                    public void onFailure() {
                        callback.invoke(Boolean.FALSE);
                    }

                    @Override
                    public void onContentLoaded(Content result) {
                        boolean blocked = parentalControl != null && result != null
                                && parentalControl.getBlockingStatus(new ParentalControlBlockable[]{result}).isBlocked();
                        callback.invoke(result != null && !blocked);
                    }
                });
    }

    /**
     * Continues watching [content]: the delegate plays it on from where it was.
     */
    public final void resumePlayback(Content content, Object continuityInfo, Function1 callback) {
        boolean resumed = content != null && delegate != null;
        if (resumed) {
            this.content = content;
            this.continuityInfo = continuityInfo;
            delegate.onPlaybackRequested(false);
        }
        callback.invoke(resumed);
    }
}
