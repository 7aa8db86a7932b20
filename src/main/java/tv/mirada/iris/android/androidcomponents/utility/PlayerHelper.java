package tv.mirada.iris.android.androidcomponents.utility;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.List;

import tv.mirada.iris.android.androidinterface.model.Bookmark;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.player.ITracksManager;
import tv.mirada.iris.android.player.Player;
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo;

import unnamed.IndexedFragmentTask;

/**
 * Starts playback of a content or of an event from its start, on behalf of a fragment, and hands
 * what is to be played to its listener.
 */
public class PlayerHelper {

    /**
     * Told what to play once it is resolved.
     */
    public interface PlayerHelperListener {

        void onPlayDelivery(ContentDelivery contentDelivery, Recording recording, Bookmark bookmark, Playable playable,
                            Fragment fragment, PlaybackContinuityHelper.OnExtendedInfoChangedListener extendedInfoListener,
                            String label, boolean autoPlay);

        void onStartOver(String contentId, String playbackId, Event event, Playable playable, Fragment fragment,
                         boolean restart, int position);
    }

    public final Fragment fragment;
    public final PlayerHelperListener listener;
    public final PlaybackContinuityHelper.OnExtendedInfoChangedListener extendedInfoListener;

    public PlayerHelper(Fragment fragment, PlayerHelperListener listener,
                        PlaybackContinuityHelper.OnExtendedInfoChangedListener extendedInfoListener) {
        this.fragment = fragment;
        this.listener = listener;
        this.extendedInfoListener = extendedInfoListener;
    }

    /**
     * Plays [event] from its start with its first start-over playable; [onComplete] runs once
     * that is decided. [position] is passed on to the listener.
     */
    public final void play(Event event, String audioLanguage, String subtitleLanguage, IndexedFragmentTask onComplete,
                           boolean restart, int position) {
        if (event == null) {
            return;
        }
        List playables = event.startOverPlayables;
        Playable playable = playables != null && !playables.isEmpty() ? (Playable) playables.get(0) : null;
        String contentId = event.content != null ? event.content.id : null;
        PlayerHelperStartOverResultListener result = new PlayerHelperStartOverResultListener(
                PlaybackEventInfo.PlaybackType.STARTOVER, listener, null, onComplete, contentId,
                event.eventId, event, playable, fragment, restart, position);
        result.onTaskResult(playable, null);
    }

    /**
     * Plays [contentDelivery] (a recording's when [recording] is set), handing [bookmark] to the
     * player; with [resumeFromBookmark] and a bookmarked position the viewer is asked first
     * whether to resume from it or play from the start.
     */
    public final void playDelivery(ContentDelivery contentDelivery, Recording recording, Bookmark bookmark,
                                   boolean resumeFromBookmark, String label, boolean autoPlay) {
        if (contentDelivery == null) {
            return;
        }
        List<Bookmark> bookmarks = bookmark != null ? Collections.singletonList(bookmark) : null;
        PlayerHelperPlayDeliveryResultListener result = new PlayerHelperPlayDeliveryResultListener(
                recording != null ? PlaybackEventInfo.PlaybackType.PVR : PlaybackEventInfo.PlaybackType.VOD,
                this, listener, contentDelivery, recording, bookmarks, null, null, null, resumeFromBookmark,
                fragment, extendedInfoListener, label, null, autoPlay);
        result.onTaskResult(contentDelivery, null);
    }

    /**
     * Plays a content delivery from the start.
     */
    public final void playContent(ContentDelivery contentDelivery, String contentId, String label) {
        if (listener != null && contentDelivery != null) {
            listener.onPlayDelivery(contentDelivery, null, null, null, fragment, extendedInfoListener, label, true);
        }
    }

    /**
     * The track of [type] whose id is [trackId], or null.
     */
    public static Player.Track findTrack(List<Player.Track> tracks, String trackId, Player.TrackType type) {
        if (tracks == null || trackId == null) {
            return null;
        }
        for (Player.Track track : tracks) {
            if (track.getType() == type && trackId.equals(track.id)) {
                return track;
            }
        }
        return null;
    }

    public static Player.Track findTrack(ITracksManager tracksManager, String trackId, Player.TrackType type) {
        return tracksManager == null ? null : findTrack(tracksManager.getTracksOfType(type), trackId, type);
    }
}
