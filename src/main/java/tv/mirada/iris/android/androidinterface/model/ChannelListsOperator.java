/*
 * Keeps two sets of channel lists under the same keys. Both start as copies of the given map and
 * can then diverge, and getLists chooses between them. The LinkedHashMaps keep the source map's
 * insertion order. Equality and hash code depend only on the primary lists, so two operators whose
 * secondary lists differ still count as equal.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds two copies of a set of channel lists, keyed by their map keys.
 */
public class ChannelListsOperator implements Serializable, Cloneable {

    public final LinkedHashMap<String, ChannelList> primaryLists = new LinkedHashMap<>();
    public final LinkedHashMap<String, ChannelList> secondaryLists;

    public ChannelListsOperator(Map<String, ChannelList> channelLists) {
        // Each value is copied with the ChannelList copy constructor, so the two maps hold
        // separate ChannelList objects that still share the source's id lists and dates. A null
        // value becomes an empty list, while a null map throws NullPointerException.
        for (Map.Entry<String, ChannelList> entry : channelLists.entrySet()) {
            primaryLists.put(entry.getKey(), new ChannelList(entry.getValue()));
        }
        secondaryLists = new LinkedHashMap<>();
        for (Map.Entry<String, ChannelList> entry : channelLists.entrySet()) {
            secondaryLists.put(entry.getKey(), new ChannelList(entry.getValue()));
        }
    }
    
    /**
     * Copies each side from its own source map, so secondary lists that have diverged stay
     * diverged in the copy.
     */
    public ChannelListsOperator(ChannelListsOperator source) {
        for (Map.Entry<String, ChannelList> entry : source.primaryLists.entrySet()) {
            primaryLists.put(entry.getKey(), new ChannelList(entry.getValue()));
        }
        secondaryLists = new LinkedHashMap<>();
        for (Map.Entry<String, ChannelList> entry : source.secondaryLists.entrySet()) {
            secondaryLists.put(entry.getKey(), new ChannelList(entry.getValue()));
        }
    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter this operator.
     */
    public final Map<String, ChannelList> getLists(boolean primary) {
        return primary ? primaryLists : secondaryLists;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ChannelListsOperator that = (ChannelListsOperator) obj;
        return getLists(true).equals(that.getLists(true));
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLists(true));
    }

}
