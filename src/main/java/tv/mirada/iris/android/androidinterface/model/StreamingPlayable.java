package tv.mirada.iris.android.androidinterface.model;

/**
 * A playable resolved to a concrete stream: its packaging, DRM scheme and, when protected, the
 * licence data needed to play it.
 */
public class StreamingPlayable extends Playable {

    public Packaging packaging;
    public DRM drm;
    /**
     * The licence provider; cached licences (DrmInfo) are keyed by it.
     */
    public String drmProvider;
    public DrmInfo drmInfo;
    public TrackingInfo trackingInfo;
    public AdvertisementInfo advertisementInfo;
    public boolean downloadable;
    /**
     * Lower values are preferred when several streams are offered.
     */
    public int priority;

    public StreamingPlayable(String url, String type, String provider) {
        super(url, type, provider);
    }

    public StreamingPlayable(String url, String type, String provider, Packaging packaging, DRM drm,
            String drmProvider) {
        super(url, type, provider);
        this.packaging = packaging;
        this.drm = drm;
        this.drmProvider = drmProvider;
    }
}
