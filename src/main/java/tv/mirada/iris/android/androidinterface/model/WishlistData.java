package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * The ids of the contents on the user's wishlist, as cached between sessions.
 */
public class WishlistData implements Serializable {
    public final List<String> wishlist;

    public WishlistData(List<String> wishlist) {
        this.wishlist = wishlist;
    }
}
