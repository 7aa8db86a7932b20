/*
 * An identified, named and typed channel list whose channels are always held as an unmodifiable
 * view, and never null. Lookups scan that list in order: findChannelById returns the first channel
 * with a matching id, and getChannelIds collects every id into a ChannelList.
 * channelNumberComparator orders channels by number, placing unnumbered channels last. Equality
 * and hashing consider only the channel list, so lists with different ids, names or types can be
 * equal.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import unnamed.ReflectionHelper;

/**
 * Represents a channel list. A channel list contains an ID, a name, a type and an ordered list of channels.
 * 
 */
public class GlobalChannelList implements Serializable, Cloneable {
    public final String id;
    public final String name;
    public final String type;
    public List<Channel> channels;

    public GlobalChannelList(final String id, final String name, String type, List<Channel> channels) {
        this.id = id;
        this.name = name;
        this.type = type;
        setChannels(channels);
    }

    /**
     * Copy constructor
     */
    public GlobalChannelList(final GlobalChannelList other) {
        // A null source gives null id, name and type and an empty channel list. Otherwise the
        // source's channel view is wrapped again, not copied.
        this(other != null ? other.id : null, other != null ? other.name : null,
                other != null ? other.type : null, other != null ? other.channels : null);
    }

    /**
     * This is a linear scan; a null id, or one not present, returns null.
     */
    public final Channel findChannelById(String channelId) {
        if (channelId == null) return null;
        for (Channel channel : channels) {
            if (channelId.equals(channel.id)) {
                return channel;
            }
        }
        return null;
    }

    public final ChannelList getChannelIds() {
        // The ids keep the channel order, and duplicates are kept.
        ArrayList ids = new ArrayList(channels.size());
        for (Channel channel : channels) {
            ids.add(channel.id);
        }
        return new ChannelList(ids);
    }

    public final void setChannels(final List<Channel> channels) {
        // The view is backed by the caller's list, so later changes to that list show through,
        // while writes through channels throw UnsupportedOperationException.
        this.channels = Collections.unmodifiableList((channels == null) ? Collections.emptyList() : channels);
    }

    @Override
    public final String toString() {
        return ReflectionHelper.appendAndBuild(new StringBuilder("GlobalChannelList{id='").append(id).append("', name='").append(name)
                .append("', type='").append(type).append("', channels="), channels, '}');
    }

    public static final Comparator channelNumberComparator = new Comparator() {
        public final int compare(Object o1, Object o2) {
            Channel c1 = (Channel) o1;
            Channel c2 = (Channel) o2;
            // A missing channel or number counts as Integer.MAX_VALUE. For example, channel 5
            // against an unnumbered channel gives a negative result, so numbered channels sort
            // first.
            return Integer.valueOf((c1 != null && c1.number != null) ? c1.number : Integer.MAX_VALUE)
                    .compareTo((c2 != null && c2.number != null) ? c2.number : Integer.MAX_VALUE);
        }
    };

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GlobalChannelList that = (GlobalChannelList) o;
        // id, name and type are ignored here and in hashCode.
        return channels.equals(that.channels);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(channels);
    }
}
