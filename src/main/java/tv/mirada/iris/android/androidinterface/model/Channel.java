package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import tv.mirada.iris.domain.model.MirroringAware;

/**
 * Model class representing TV channel info.
 */
public class Channel implements Serializable, ParentalControlBlockable,
        MirroringAware, Cloneable {

    /**
     * Equality and hash use only id.
     */
    public final String id;
    public final String name;
    public final Integer number;
    public final boolean adult;
    public Boolean hd;
    public Playable playable;
    public boolean ndvr;
    /**
     * Flag to control whether Screen mirroring feature is blocked for channel.
     */
    public boolean mirroringBlocked;
    public Boolean available;
    public ChannelType type;
    public boolean ppv;
    public String description;
    /**
     * Flag to control whether trickplays functionality has to be disabled for the channel.
     */
    public boolean trickplaysDisabled = false;
    /**
     * Flag to control whether fingerprinting should be enabled for the channel.
     */
    public boolean fingerprintingEnabled = false;
    public List<Playable> startOverPlayables;
    public List<Playable> catchupPlayables;
    public Images images;

    public Channel(String id, String name, Integer number, boolean adult) {
        this.id = id;
        this.name = name;
        this.number = number;
        // images is never null after construction.
        this.images = new Images();
        this.adult = adult;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Channel channel = (Channel) obj;
        return Objects.equals(id, channel.id);
    }

    @Override
    public Boolean isBlocked() {
        // Blocking follows only the adult flag.
        return adult;
    }

    @Override
    public boolean isMirroringBlocked() {
        return mirroringBlocked;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", number=" + number +
                ", description='" + description + '\'' +
                ", isHd=" + hd +
                ", available=" + available +
                ", ppv=" + ppv +
                ", images=" + images +
                ", adult=" + adult +
                ", isMirroringBlocked=" + mirroringBlocked +
                ", playable=" + playable +
                ", type=" + type +
                ", isNDVR=" + ndvr +
                ", trickplaysDisabled=" + trickplaysDisabled +
                ", startOverPlayables=" + startOverPlayables +
                ", catchupPlayables=" + catchupPlayables +
                ", fingerprintingEnabled=" + fingerprintingEnabled +
                '}';
    }

    /**
     * Zero-pads to at least three digits: 7 gives "007" and 1234 gives "1234".
     */
    public String getFormattedNumber() {
        return String.format("%03d", this.number);
    }

    /**
     * Object.clone is shallow, so the copy shares playable, images and the playable lists with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public Integer getSortOrder() {
        return null;
    }

    @Override
    public String getTitle() {
        return id;
    }

    @Override
    public DeepLinkData getDeepLinkData() {
        return null;
    }

    public enum ChannelType {TV_CHANNEL, RADIO_CHANNEL, MOSAIC_CHANNEL, PROMOTIONAL_CHANNEL, OTHER}
}
