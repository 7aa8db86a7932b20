/*
 * Describes one offline download as a plain record, the kind DownloadManagerInterface creates and
 * hands back. Most values are final and set once by the constructor, and the few mutable ones are
 * written directly on the object. The accessor methods read ids and the series title through
 * contentDelivery and then its content, checking each step for null.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

import tv.mirada.iris.android.androidinterface.comms.download.DownloadStatus;

/**
 * One offline download. The content and delivery ids come from contentDelivery; snapshotPath,
 * logoPath, status and playbackStarted change while the download lives.
 */
public class DownloadInfo {

    public final String downloadId;
    public final String title;
    public final String episodeTitle;
    public final String composedTitle;
    public final String packaging;
    public final String drm;
    public final Integer startPadding;
    public final Integer endPadding;
    public final String snapshotUrl;
    public String snapshotPath;
    public final String logoUrl;
    public String logoPath;
    public DownloadStatus status;
    public final DownloadQuality quality;
    public final ContentDelivery contentDelivery;
    public final ElementsProduct product;
    public final Date downloadStartDate;
    public boolean playbackStarted;

    /**
     * Arguments map to fields in declaration order. Many adjacent parameters are Strings or
     * Integers, so swapped arguments still compile and have to be caught by eye.
     */
    public DownloadInfo(String downloadId, String title, String episodeTitle, String composedTitle, String packaging,
                        String drm, Integer startPadding, Integer endPadding, String snapshotUrl, String snapshotPath,
                        String logoUrl, String logoPath, DownloadStatus status, DownloadQuality quality,
                        ContentDelivery contentDelivery, ElementsProduct product, Date downloadStartDate,
                        boolean playbackStarted) {
        this.downloadId = downloadId;
        this.title = title;
        this.episodeTitle = episodeTitle;
        this.composedTitle = composedTitle;
        this.packaging = packaging;
        this.drm = drm;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
        this.snapshotUrl = snapshotUrl;
        this.snapshotPath = snapshotPath;
        this.logoUrl = logoUrl;
        this.logoPath = logoPath;
        this.status = status;
        this.quality = quality;
        this.contentDelivery = contentDelivery;
        this.product = product;
        this.downloadStartDate = downloadStartDate;
        this.playbackStarted = playbackStarted;
    }

    public String getId() {
        return downloadId;
    }

    /**
     * Null when the delivery is missing or has no content. For example, a delivery whose content
     * is null yields null here, not an exception.
     */
    public String getContentId() {
        Content content = contentDelivery != null ? contentDelivery.content : null;
        return content != null ? content.id : null;
    }

    public String getDeliveryId() {
        return contentDelivery != null ? contentDelivery.id : null;
    }

    /**
     * The series title of the content, or an empty string.
     */
    public String getSeriesTitle() {
        // Unlike the id getters, this never returns null: a missing delivery, a missing content or
        // a null seriesTitle all give the empty string.
        Content content = contentDelivery != null ? contentDelivery.content : null;
        return content != null && content.seriesTitle != null ? content.seriesTitle : "";
    }
}
