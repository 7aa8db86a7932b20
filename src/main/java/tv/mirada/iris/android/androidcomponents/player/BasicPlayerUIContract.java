/*
 * Defines the player screen's contract as a paired View and Presenter. View is what the screen
 * implements to show loading, errors, parental-block, subscription, provisioning, mirroring and
 * fingerprint states. Presenter drives playback, tracks, seeking, thumbnails, muting and
 * fullscreen, and it exposes the current playable, channel, event and content type. The two are
 * linked because View.getPresenter returns the Presenter. Listener receives playback callbacks
 * registered through Presenter.addListener. ThumbnailsControlListener is handed to
 * setThumbnailsListener. PlayerContentType tags what the presenter is playing.
 */
package tv.mirada.iris.android.androidcomponents.player;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;

import tv.mirada.iris.android.MiradaLifecycle;
import tv.mirada.iris.android.androidcomponents.common.Resumable;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.player.ITracksManager;
import tv.mirada.iris.android.player.Player;
import tv.mirada.iris.android.player.model.Thumbnail;
import tv.mirada.iris.android.shared.brireria.helper.MetrixHelperInterface;
import tv.mirada.iris.uiframework.permissions.location.IrisLocation;

public interface BasicPlayerUIContract {

    /**
     * Interface members are implicitly public and abstract, so the explicit modifiers here and in
     * Presenter change nothing. A concrete implementation must also satisfy Resumable and the
     * location-permission popup contract it extends.
     */
    public abstract interface View extends Resumable, IrisLocation.IrisLocationPermissionsPopup {

        public abstract void showLoading();

        public abstract void hideLoading();

        public abstract void showChannelInfo(Channel channel, Event event);

        public abstract void moveToBackIfInPictureInPicture();

        public abstract void hideCastingOverlay();

        public abstract boolean isMirroringDetected();

        public abstract void placeFingerprint(int progress);

        public abstract void showMessage(String title, String message);

        public abstract boolean isInPictureInPicture();

        /**
         * The show and hide methods come in pairs (loading, parental block, not-subscribed,
         * not-provisioned, not-ready background, error layout, fingerprint). Nothing in the
         * contract forces a show to be followed by its hide.
         */
        public abstract void showParentalBlocked();

        public abstract void hideParentalBlocked();

        public abstract void pausePlayer();

        public abstract void attachPlayerLayout();

        public abstract void hideNotSubscribedError();

        public abstract void setTitleText(String title);

        public abstract BasicPlayerUIContract.Presenter getPresenter();

        public abstract void showNotSubscribedError();

        public abstract void hideFingerprint();

        /**
         * The code is a boxed Integer, so null is a legal argument and implementations have to
         * accept it.
         */
        public abstract void showError(Integer code, String message);

        public abstract void showEndOfContent();

        public abstract MiradaLifecycle getMiradaLifecycle();

        public abstract void clearMirroringDetected();

        public abstract void showNotReadyBackground();

        public abstract BasicPlayerUIViewStrings getStrings();

        public abstract void showFingerprint();

        public abstract void hideNotReadyBackground();

        public abstract void hideNotProvisionedError();

        public abstract void showNotProvisionedError();

        /**
         * Gives presenter-side code access to Android Resources through the view.
         */
        public abstract Resources getResourcesProvider();

        public abstract void hideErrorLayout();

        public abstract void showErrorLayout();

        public abstract void showMirroringDetected();

        public abstract void hideNextEpisode();

        public abstract void clearError();

        public abstract void hideSeekBar();

    }

    public abstract interface Presenter {

        /** Whether parental control blocks the current event or channel. */
        public abstract boolean isPlaybackBlocked();

        public abstract void preloadPlayable(Playable playable);

        public abstract void playItem(Playable playable);

        public abstract void attachToView(ViewGroup container);

        public abstract void setPlayerLayout(FrameLayout layout, FrameLayout.LayoutParams layoutParams);

        public abstract void loadContent(Content content);

        /**
         * The offset is a boxed Integer, so null is a legal argument distinct from zero; what null
         * means is left to the implementation.
         */
        public abstract void startPlayback(Playable playable, Integer offset);

        public abstract void playRecording(Recording recording);

        public abstract void setAudioLanguage(String language);

        public abstract void setContentType(PlayerContentType contentType);

        public abstract void hidePlayerControls();

        public abstract boolean isInPictureInPicture();

        public abstract void selectTrack(Playable playable, Player.TrackType trackType, String id);

        public abstract ITracksManager getTracksManager();

        public abstract Playable getCurrentPlayable();

        public abstract long getBufferedPosition();

        public abstract long getDuration();

        public abstract long getPosition();

        /**
         * Returns a raw HashMap, and getTrackList returns a raw ArrayList. Neither declares
         * element types, so callers cast keys, values and items themselves, and the compiler
         * cannot check those casts.
         */
        public abstract HashMap getTrackInfo(Player.TrackType trackType);

        public abstract PlayerContentType getContentType();

        public abstract boolean isReady();

        public abstract void setResizeMode(Player.MediaResizeMode mode);

        public abstract ArrayList getTrackList(Player.TrackType trackType);

        public abstract MetrixHelperInterface getMetrixHelper();

        public abstract boolean hasNextContent();

        public abstract void skipForward();

        public abstract void skipBackward();

        public abstract void init();

        public abstract void destroy();

        public abstract void setStartTime(long startTime);

        public abstract ContentDelivery getContentDelivery();

        public abstract void setContentDelivery(ContentDelivery contentDelivery);

        public abstract boolean isEnded();

        /**
         * The current event and channel are set and read independently through matching setters
         * and getters (getCurrentEvent, getCurrentChannel), alongside getCurrentPlayable.
         */
        public abstract void setCurrentEvent(Event event);

        public abstract void setCurrentChannel(Channel channel);

        public abstract void showControls();

        public abstract void hideControls();

        public abstract void onResume();

        public abstract void onPause();

        public abstract long getStartTime();

        public abstract void addListener(BasicPlayerUIContract.Listener listener);

        /**
         * Couples this presenter to a LivePlayerUIPresenter instance, in addition to the generic
         * Listener mechanism.
         */
        public abstract void attachLivePresenter(LivePlayerUIPresenter livePresenter);

        public abstract void showLoadingIndicator();

        public abstract Channel getCurrentChannel();

        public abstract Event getCurrentEvent();

        public abstract void playNext();

        public abstract void clearState();

        public abstract String getStreamUrl();

        public abstract void seek(long position);

        public abstract boolean isMediaLoaded();

        public abstract boolean isSeekable();

        public abstract boolean isPlaying();

        public abstract boolean isCasting();

        public abstract void setDelayOffset(long delay);

        public abstract boolean isBuffering();

        /**
         * The two sizes come back as a kotlin.Pair of boxed Integers, read through getFirst and
         * getSecond.
         */
        public abstract Pair<Integer, Integer> getMediaSizeInfo();

        public abstract float getPlaybackSpeed();

        /**
         * Arguments run maxWidth, position, maxHeight, with the long position between the two int
         * bounds. Swapping width and height still compiles, since both are int.
         */
        public abstract Thumbnail getThumbnail(int maxWidth, long position, int maxHeight);

        public abstract void setThumbnailsListener(BasicPlayerUIContract.ThumbnailsControlListener listener);

        public abstract void setFullscreen(boolean fullscreen);

        public abstract boolean isMuted();

        public abstract void setMuted(boolean muted);

        public abstract void reportError(String errorCategory, String message);

        public abstract void setTrackEnabled(Player.TrackType trackType, boolean enabled);

        public abstract void toggleFullscreen();

        public abstract void hideSubtitles();

        public abstract void resumePlayback();

        public abstract void restartPlayback();

        public abstract void pausePlayback();

        public abstract boolean hasTrack(Player.TrackType trackType);

        public abstract int getPlaylistIndex();

        /** Whether this is the screen's only, full-size player (not the mini player beside a page). */
        public abstract boolean isSingle();

        public abstract void setPlayerContainer(FrameLayout container);

        public abstract boolean isPaused();

        public abstract boolean isStopped();

        public abstract void stopPlayback();
    }


    /**
     * Callbacks for objects registered through Presenter.addListener. onVolumeChanged takes a
     * boxed Float, so implementations can receive null.
     */
    public interface Listener {

        void onPlayPressed();

        void onPausePressed();

        void onVolumeChanged(Float volume);

        void onStopped();

        void onFullscreenToggled();

        void onBufferingChanged();

        void onErrorOccurred();
    }

    /**
     * Declared without modifiers, but as an interface member it is implicitly public and static,
     * so it is visible outside this package like the other nested types.
     */
    interface ThumbnailsControlListener {

        void onThumbnailsRequested();
    }


    /**
     * A nested enum is implicitly static, and inside an interface also public, so the explicit
     * static adds nothing. Values flow through Presenter.setContentType and getContentType.
     * EXTENDED_INFO_TRAILER is a separate constant from TRAILER, so a switch over this type must
     * handle both.
     */
    static enum PlayerContentType {
        STARTOVER,
        CATCHUP,
        TRAILER,
        EXTENDED_INFO_TRAILER,
        VOD,
        LIVE,
        RECORDING;
    }
}
