/*
 * Collects the interfaces that connect a player fragment with its presenter. View lists what
 * presenters drive on screen, such as overlays, prompts, cast preparation, and picture-in-picture.
 * Presenter is the surface that PlayerUIPresenter and its subclasses implement for the fragment.
 * Callback carries a single boolean result.
 */
package tv.mirada.iris.android.androidcomponents.player;

import androidx.fragment.app.Fragment;

import java.util.Map;

import tv.mirada.iris.android.androidcomponents.common.Resumable;
import tv.mirada.iris.android.androidcomponents.utility.CastContentHelper;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.SessionSettings;
import tv.mirada.iris.android.player.Player;

import unnamed.BooleanCallback;

public class PlayerUIContract {
    /**
     * Having a single method lets a lambda supply the result.
     */
    @FunctionalInterface
    public interface Callback {
        void onResult(boolean result);
    }

    /**
     * The presenters hold this as contractView and call it for every visible state change.
     */
    public interface View extends Resumable {

        void setPlayPauseIcon(int iconId);

        Fragment getFragment();

        void showEndScreen();

        void showPreparing();

        void showBuffering();

        void hideOverlay();

        void showStartoverUnavailable();

        void showError();

        void showRetryPrompt();

        void resetControls();

        void showControls();

        void refreshPlaybackUi();

        CastContentHelper getCastHelper();

        void seekTo(long position);

        void prepareCastStart();

        /**
         * LivePlayerUIPresenter passes a runnable built from itself, the event and the channel,
         * and sets isAdult when the blocking status is ADULT.
         */
        void showParentalPrompt(Runnable deferredActionRunnable, boolean isAdult);

        void hideBlockedContent();

        void showPlaybackError();

        void showOverlay(BooleanCallback callback);

        void showInfo(BooleanCallback callback);

        void showStopped();

        void showPlaybackUi();

        void updatePictureInPicture();

        /**
         * The base presenter's error handling passes one runnable that shows the error and then
         * the retry prompt.
         */
        void runOnPlayerReady(Runnable... runnable);

        void hideTrackSelection();

        void openChannelList();

        void resumeControlsAutoHide();

        void enterPictureInPicture();

        void pausePlayback();

        void clearPictureInPictureActions();

        void refreshControls();

        void onPlayerState(int state);

        void showPremiumAuthError();

        void onInitialized();
    }

    public interface Presenter {
        /**
         * In PlayerUIPresenter, this and the other two "2" getters return 0 until a player
         * presenter is attached.
         */
        long getPosition2();

        long getDuration2();

        long getBufferedPosition2();

        void setPlaybackLive(boolean isEnable);

        void onEventReady(Event event);

        void setResizeMode(Player.MediaResizeMode mediaResizeMode);

        Event getEvent();

        Channel getChannel();

        void onChannelSelected(Channel channel);

        void setAudioTrack(String trackId);

        boolean hasSelectableTracks();

        boolean hasSubtitles();

        void setSubtitleTrack(String s);

        String getAudioTrackName();

        String getSubtitleTrackName();

        Player.Track getAudioTrack();

        Player.Track getSubtitleTrack();

        Map getSubtitleTracks();

        Map getAudioTracks();

        SessionSettings getSessionSettings();

        void updatePlayPauseIcon();

        void onRetryPlayback();

        void castCurrentContent();

        void releasePlayer();

        void onReload();

        /**
         * A true result lets runWhenReady run its action. A false result makes it show the retry
         * prompt instead.
         */
        boolean isBlockedForLive();

        void onPlaybackStarted();

        void onPausePressed2();

        /**
         * The flag only controls whether the stopped screen is shown. LivePlayerUIPresenter passes
         * false on player events.
         */
        void stopPlayback(boolean showStopped);

        void onReadyForPlayback();

        void updateBlockedState();

        boolean isStartoverAvailable();

        void attachView(BasicPlayerUIContract.View view);

        /**
         * Returns false unless watch-on-TV or remote control is enabled.
         */
        boolean isOttDelivery();
    }
}
