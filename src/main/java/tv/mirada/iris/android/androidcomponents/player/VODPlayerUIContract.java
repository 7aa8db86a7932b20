/*
 * Declares what the on-demand player's view and presenter expect of each other: the view shows
 * episode buttons, parental prompts and delivery choices, and the presenter drives seeking,
 * episode navigation and the fragment's pause and resume.
 */
package tv.mirada.iris.android.androidcomponents.player;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;

/**
 * View and Presenter pair of the video-on-demand player, extending PlayerUIContract with episodes,
 * deliveries and expiry.
 */
public class VODPlayerUIContract {

    public interface View extends SeekeablePlayerUIContract.View {

        void onPlayerDetached();

        void onPlaybackExpired();

        /**
         * The view asks the user to pick among validDeliveries and hands the choice to listener;
         * Unit is Kotlin's empty result.
         */
        void requestDelivery(ArrayList<ContentDelivery> validDeliveries, Function1<ContentDelivery, Unit> listener);

        void updateEpisodeButtons();

        void showParentalPopup();

        void refreshOrientation();

        void setParentalListener(ParentalPopupListener parentalListener);

        void onContentNotFound();
    }

    public interface Presenter extends PlayerUIContract.Presenter {

        /**
         * VODPlayerUIPresenter passes progress straight to the player's seek without scaling it.
         */
        void seekToProgress(int progress);

        void prepareContent();

        boolean hasNextEpisode();

        boolean hasPreviousEpisode();

        void playNextEpisode();

        void playPreviousEpisode();

        void releaseResources();

        void onFragmentPaused();

        void onFragmentResumed();
    }
}
