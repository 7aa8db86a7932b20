package tv.mirada.iris.android.androidcomponents.player;

import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Playable;

/**
 * The view of a player that can seek: seek thumbnails, its title and closing the player.
 */
public class SeekeablePlayerUIContract {

    public interface View extends PlayerUIContract.View {

        void onThumbnailPositionChanged(int position);

        void closePlayer();

        void updateTitle(Content content, ContentDelivery delivery, Playable playable);
    }
}
