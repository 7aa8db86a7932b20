package tv.mirada.iris.android.androidinterface.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Downloads for offline playback. Downloads are looked up by content id and then addressed by
 * their download id (DownloadInfo.getId()).
 */
public interface DownloadManagerInterface {

    void addListener(Listener listener);

    void removeListener(Listener listener);

    DownloadInfo createDownloadInfo(ContentDelivery delivery, Playable playable, Playable.DRM drm, String licenseUrl,
                                    String contentId, String assetId, String source);

    void startDownload(DownloadInfo downloadInfo, Content content, ContentDelivery delivery, Playable playable,
                       String assetId, String licenseUrl, Playable.DRM drm);

    /**
     * The downloads kept on this device, oldest first.
     */
    java.util.List<DownloadInfo> getDownloads();

    /**
     * The download of the given content, or null.
     */
    DownloadInfo getDownloadInfo(String contentId);

    String getDownloadTitle(String downloadId);

    /**
     * Passes the percentage downloaded, or null when unknown, to the callback when it changed since
     * it was last passed on.
     */
    void getPercentageDownloaded(String downloadId, Function1<Object, Unit> callback);

    boolean isActive(String downloadId);

    boolean isDownloading(String downloadId);

    boolean isQueued(String downloadId);

    boolean isPaused(String downloadId);

    boolean isStopped(String downloadId);

    boolean isFailed(String downloadId);

    boolean isCancelled(String downloadId);

    boolean isCompleted(String downloadId);

    boolean isFinished(String downloadId);

    boolean isDownloaded(String downloadId);

    boolean isPlayable(String downloadId);

    boolean isExpired(DownloadInfo downloadInfo);

    boolean canRemove(DownloadInfo downloadInfo);

    void removeDownload(DownloadInfo downloadInfo);

    void restartDownload(String downloadId);

    void cancelDownload(String downloadId);

    /**
     * Download events, each naming the download id.
     */
    interface Listener {
        void onDownloadStarted(String downloadId);

        void onDownloadChanged(String downloadId);

        void onDownloadCompleted(String downloadId);

        void onDownloadFailed(String downloadId);

        void onDownloadRemoved(String downloadId);
    }
}
