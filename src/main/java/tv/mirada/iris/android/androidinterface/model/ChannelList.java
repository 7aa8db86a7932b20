/*
 * Named list of channel ids with a type, a label and a modification date, plus business and brand
 * ids. Every constructor passes the ids through setChannelIds, which stores them as a non-null,
 * unmodifiable view. The copy constructor copies another list's fields, or builds an empty list
 * dated at the epoch when given null. Equality and hash code cover id, name, label, type, channel
 * ids and lastModified, but not businessId or brandIds.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Model class for a list of channel ids.
 */
public class ChannelList implements Serializable, Cloneable {

    public String id;
    public String name;
    public String label;
    public final String type;
    public Date lastModified;
    /**
     * Business and brands that the list belongs to; sent with the what's-on request, null when
     * unknown.
     */
    public String businessId;
    /**
     * Like businessId, this is left out of equals, hashCode and toString, and the copy constructor
     * does not carry it over.
     */
    public List<String> brandIds;
    
    /**
     * Public and writable, so assigning it directly skips the null-to-empty and read-only wrapping
     * done by setChannelIds.
     */
    public List<String> channelIds;
    
    public ChannelList(ArrayList<String> channelIds) {
        // No id, name or type is set, and lastModified is the epoch, new Date(0).
        this(null, null, null, channelIds, new Date(0));
    }
    
    /**
     * This constructor leaves label null.
     */
    public ChannelList(String id, String name, String type, ArrayList<String> channelIDs, Date lastEPGUpdate) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.setChannelIds(channelIDs);
        this.lastModified = lastEPGUpdate;
    }
    
    public ChannelList(String id, String name, String label, String type, List<String> channelIDs, Date lastEPGUpdate) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.type = type;
        this.setChannelIds(channelIDs);
        this.lastModified = lastEPGUpdate;
    }
    
    public ChannelList(ChannelList channelListToCopy) {
        // A null source gives null id, name, label and type, no channel ids and an epoch date.
        // Otherwise the copy wraps the same id list and shares the same Date object as the source.
        this(channelListToCopy != null ? channelListToCopy.id : null, 
                channelListToCopy != null ? channelListToCopy.name : null, 
                channelListToCopy != null ? channelListToCopy.label : null, 
                channelListToCopy != null ? channelListToCopy.type : null, 
            channelListToCopy != null ? channelListToCopy.channelIds : new ArrayList<String>(),
            channelListToCopy != null ? channelListToCopy.lastModified : new Date(0));
    }

    /**
     * Declared final so constructors can call it without running a subclass override on a
     * half-built object. A null list becomes an empty one. The stored value is a read-only view,
     * so later changes to the caller's list still show through.
     */
    public final void setChannelIds(List<String> channelIds) {
        this.channelIds = Collections.unmodifiableList(channelIds != null ? channelIds : Collections.<String>emptyList());
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ChannelList that = (ChannelList) obj;
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(label, that.label) &&
                Objects.equals(type, that.type) &&
                channelIds.equals(that.channelIds) &&
                Objects.equals(lastModified, that.lastModified);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, label, type, channelIds, lastModified);
    }
    
    @Override
    public String toString() {
        return "ChannelList{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", type='" + type + '\'' +
                ", channelIDs=" + channelIds +
                ", lastModified=" + lastModified +
                '}';
    }

    
}
