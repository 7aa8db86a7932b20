package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One way to watch a content: a broadcast Event, a VODProgramme or a plain delivery. It carries
 * the delivery's own metadata (languages, tags, products, partner app details) and points back to
 * its content.
 */
public class ContentDelivery implements Serializable, ParentalControlBlockable {

    public String id;
    public String eventId;
    public Content content;
    public Integer type;
    public String state;
    public String expiry;
    public Integer flags;
    public AppDetails appDetails;
    public ArrayList<String> tags;
    public ArrayList<String> keywords;
    public ArrayList<String> features;
    public String provider;
    public String providerId;
    public String providerName;
    public boolean isLocked;
    public Images images;
    /**
     * Never null after construction.
     */
    public ArrayList<Product> products = new ArrayList<>();
    public ArrayList<String> audioLanguages;
    public ArrayList<String> subtitleLanguages;
    public ArrayList<String> audioFormats;
    /**
     * Audio type codes (e.g. "dolby"), matched case-insensitively to the audio icons.
     */
    public List<String> audioTypes;
    public boolean hd;
    public boolean is3D;
    /**
     * A preferred delivery wins ties when a delivery of a content is chosen.
     */
    public boolean preferred;
    /**
     * The channel a delivery is broadcast on (e.g. a pay-per-view showing), null for others. Event
     * keeps its own channelId.
     */
    public String channelId;
    /**
     * Start of such a showing, as "yyyy-MM-dd'T'HH:mm:ss'Z'" in the platform time zone.
     */
    public String startTime;

    public ContentDelivery() {
    }

    public boolean isHd() {
        return hd;
    }

    public void setHd(boolean hd) {
        this.hd = hd;
    }

    /**
     * The parental rating of the content, or null without content.
     */
    public Integer getRating() {
        return content != null ? content.parentalRating : null;
    }

    public Boolean getRestricted() {
        return isLocked;
    }

    @Override
    public String getTitle() {
        return content != null ? content.title : null;
    }

    @Override
    public Integer getSortOrder() {
        return content != null ? content.sortOrder : null;
    }

    @Override
    public DeepLinkData getDeepLinkData() {
        return appDetails != null ? appDetails.deepLinkData : null;
    }

    @Override
    public Boolean isBlocked() {
        return isLocked;
    }

    /**
     * Deliveries are equal when they are of the same class and have the same id; subclasses add
     * their own fields on top.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentDelivery that = (ContentDelivery) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
