/*
 * Receives PlayerHelper's two results, a resolved delivery or a start-over request, and opens the
 * player through the navigation manager. A delivery opens a new VOD player fragment that is given
 * its own presenter. A start-over request opens the player by content id with the "STARTOVER"
 * type.
 */
package tv.mirada.iris.android.televisa.utility;

import androidx.fragment.app.Fragment;

import tv.mirada.iris.android.androidcomponents.player.VODPlayerUIFragment;
import tv.mirada.iris.android.androidcomponents.player.VODPlayerUIPresenter;
import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper;
import tv.mirada.iris.android.androidcomponents.utility.PlayerHelper;
import tv.mirada.iris.android.androidinterface.model.Bookmark;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.assembler.Assemblers;

/**
 * Opens the app's player for what a PlayerHelper resolved.
 */
public class PlayerHelperListenerImplementation implements PlayerHelper.PlayerHelperListener {

    /**
     * Keeps no state of its own.
     */
    public PlayerHelperListenerImplementation() {
    }

    /**
     * contentDelivery must not be null, since its content is read to build the player.
     */
    @Override
    public void onPlayDelivery(ContentDelivery contentDelivery, Recording recording, Bookmark bookmark, Playable playable,
                               Fragment fragment, PlaybackContinuityHelper.OnExtendedInfoChangedListener extendedInfoListener,
                               String label, boolean autoPlay) {
        // The VOD player plays the resolved stream, from the bookmark when there is one.
        VODPlayerUIFragment player = VODPlayerUIFragment.newInstance(false, false, bookmark, contentDelivery,
                contentDelivery.content, playable, recording);
        // The presenter is attached before the fragment is handed to navigation, so it is already
        // set when navigation receives it.
        player.setPresenter(new VODPlayerUIPresenter(player));
        Assemblers.navigationManager.openPlayer(player);
    }

    @Override
    public void onStartOver(String contentId, String playbackId, Event event, Playable playable, Fragment fragment,
                            boolean restart, int position) {
        // Without a content id there is nothing to open, so the request is dropped.
        if (contentId == null) {
            return;
        }
        // restart passes through as asked, while the other two flags are always true here.
        Assemblers.navigationManager.openPlayer(contentId, "STARTOVER", restart, true, true);
    }
}
