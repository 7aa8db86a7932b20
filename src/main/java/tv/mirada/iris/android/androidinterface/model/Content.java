package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.GenreService;

/**
 * A title of the catalogue: a standalone programme, a series, a season, an episode or a media file
 * on a set-top box. It holds the descriptive metadata and the ways to watch it (deliveries).
 */
public class Content implements Serializable, ParentalControlBlockable {

    public String id;
    public String contentId;
    public String eventId;
    public Type type;
    public String title;
    public String displayTitle;
    public String description;
    public String summary;
    public Integer releaseYear;
    public String year;
    /**
     * In seconds.
     */
    public Integer duration;
    public Integer rating;
    public Integer ageRating;
    public Integer parentalRating;
    public String contentRating;
    /**
     * Parental level; series items rated no higher than an unlocked content are unlocked too.
     */
    public Integer level;
    public Integer seasonNumber;
    public Integer episodeNumber;
    public String season;
    public String episode;
    public String episodeTitle;
    public String sequenceNumber;
    public String seriesId;
    public String seriesTitle;
    public String seasonId;
    public ArrayList<String> cast;
    public ArrayList<String> actors;
    public ArrayList<String> directors;
    public ArrayList<String> producers;
    public ArrayList<String> writers;
    public ArrayList<String> artists;
    public ArrayList<String> presenters;
    public ArrayList<String> creators;
    public ArrayList<String> genres;
    public ArrayList<String> countries;
    public String category;
    public String genreId;
    public String imdbId;
    public ArrayList<String> tags;
    public ArrayList<String> keywords;
    public boolean isFeatured;
    public boolean isSeries;
    public Double popularity;
    public String posterId;
    public Images images;
    public String imageUrl;
    public Integer sortOrder;
    public List<Playable> streams;
    public List<Playable> trailers;
    public String externalUrl;
    public String webUrl;
    /**
     * Never null after construction.
     */
    public ArrayList<ContentDelivery> deliveries = new ArrayList<>();
    public ArrayList<String> deliveryUrls;
    public ArrayList<String> sections;
    /**
     * One entry per product, null where a product has no core service.
     */
    public ArrayList<CoreService> coreServices;
    public ArrayList<CoreService> services;
    public ArrayList<DeliveryType> deliveryTypes;
    public List<RecordingEntity> scheduledRecordings;
    /**
     * A launch content opens a partner app instead of playing in this app.
     */
    public boolean launchContent;
    /**
     * Live playback of this content is blocked from trick play.
     */
    public boolean liveBlocked;

    public Content() {
    }

    public ArrayList<DeliveryType> getDeliveryTypes() {
        return deliveryTypes;
    }

    public boolean isLaunchContent() {
        return launchContent;
    }

    /**
     * Looks genreId up in the loaded genre tree. Null without a genre id, a genre service or a
     * match.
     */
    public Genre getGenre() {
        GenreService genreService = AndroidIrisInterface.genreService;
        if (genreId == null || genreService == null) {
            return null;
        }
        GenreList genreList = genreService.selectGenres(Collections.singletonList(genreId));
        if (genreList == null || genreList.genres == null) {
            return null;
        }
        Iterator iterator = genreList.genres.iterator();
        return iterator.hasNext() ? (Genre) iterator.next() : null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * A content carries no deep link of its own; its deliveries do.
     */
    @Override
    public DeepLinkData getDeepLinkData() {
        return null;
    }

    /**
     * A content holds no blocked flag of its own; blocking is decided from its rating.
     */
    @Override
    public Boolean isBlocked() {
        return null;
    }

    /**
     * The code switches on the ordinals of EPISODE (3), AUDIO_FILE (4), VIDEO_FILE (5) and
     * IMAGE_FILE (6): keep this order.
     */
    public enum Type {
        STANDALONE, SERIES, SEASON, EPISODE, AUDIO_FILE, VIDEO_FILE, IMAGE_FILE
    }

    public enum DeliveryType {
        VOD
    }
}
