package tv.mirada.iris.android.androidcomponents.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.ChannelList;
import tv.mirada.iris.android.utilities.PreferencesManager;
import tv.mirada.iris.assembler.Assemblers;

/**
 * The viewer's favourite channels, kept in the app's preferences as a list of channel ids in the
 * order they were added (at first the account's).
 */
public final class FavoritesHelper {

    /**
     * Id of the favourites channel list, as the guide's channel list selector knows it.
     */
    public static final String FAVOURITES_LIST_ID = "favourites-channels";

    private static final String CONTEXT = "tv.mirada.iris.android.PREFERENCES_FAVOURITES";
    private static final String KEY = "favourite_channel_ids";

    private static final FavoritesHelper INSTANCE = new FavoritesHelper();

    /**
     * The stored favourites.
     */
    public static final class Preference {
        public final List<String> favoriteIds;

        Preference(List<String> favoriteIds) {
            this.favoriteIds = Collections.unmodifiableList(favoriteIds);
        }
    }

    private FavoritesHelper() {
    }

    public static FavoritesHelper getInstance() {
        return INSTANCE;
    }

    private static PreferencesManager preferences() {
        return Assemblers.getMemoryCachedPreferencesManager();
    }

    /**
     * The stored favourites, or null when none were ever stored.
     */
    public synchronized Preference getPreference() {
        String stored = preferences().getString(CONTEXT, KEY, null);
        if (stored == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : stored.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return new Preference(ids);
    }

    /**
     * The favourites as a channel list (empty when there are none).
     */
    public synchronized ChannelList getFavorites() {
        Preference preference = getPreference();
        ArrayList<String> ids = preference != null ? new ArrayList<>(preference.favoriteIds) : new ArrayList<>();
        return new ChannelList(FAVOURITES_LIST_ID, FAVOURITES_LIST_ID, "FAVOURITES", ids, null);
    }

    /**
     * Keeps the account's favourites as the stored ones while the device has stored none.
     */
    public synchronized void takeAccountFavourites(List<String> ids) {
        if (getPreference() == null) {
            preferences().putString(CONTEXT, KEY, String.join(",", ids));
        }
    }

    /**
     * Adds the channel to the favourites (at the end) or takes it out.
     */
    public synchronized void setFavourite(Channel channel, boolean favourite) {
        Preference preference = getPreference();
        List<String> ids = preference != null ? new ArrayList<>(preference.favoriteIds) : new ArrayList<>();
        ids.remove(channel.id);
        if (favourite) {
            ids.add(channel.id);
        }
        preferences().putString(CONTEXT, KEY, String.join(",", ids));
    }
}
