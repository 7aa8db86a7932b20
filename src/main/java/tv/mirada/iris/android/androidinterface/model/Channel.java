package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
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
    /** A shorter name of the channel for searches; null when the platform gives none. */
    public String shortName;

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

    /**
     * Whether the channel shows in lists: with checkAvailability, a channel the platform marks as
     * unavailable is left out.
     */
    public boolean isVisible(boolean checkAvailability) {
        return !checkAvailability || !Boolean.FALSE.equals(available);
    }

    /**
     * Whether the channel's name holds every one of terms (upper case, without accents).
     */
    public boolean matches(String[] terms) {
        if (name == null) {
            return false;
        }
        String searchName = searchForm(name);
        for (String term : terms) {
            if (!searchName.contains(term)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first word of a search query, in upper case without accents, which is matched against
     * the start of the channel's number and names; null for a blank query.
     */
    public static String getNumber(String query) {
        String[] words = searchWords(query);
        return words.length == 0 ? null : words[0];
    }

    /**
     * The words of a search query after the first, in upper case without accents; null for a
     * blank query.
     */
    public static String[] getSearchTerms(String query) {
        String[] words = searchWords(query);
        return words.length == 0 ? null : Arrays.copyOfRange(words, 1, words.length);
    }

    private static String[] searchWords(String query) {
        if (query == null || query.trim().isEmpty()) {
            return new String[0];
        }
        return searchForm(query.trim()).split("\\s+");
    }

    private static String searchForm(String text) {
        return Normalizer.normalize(text.toUpperCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
