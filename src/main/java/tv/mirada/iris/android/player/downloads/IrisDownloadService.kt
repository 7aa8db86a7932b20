/*
 * Runs ExoPlayer's DownloadService with foreground notification id 1, the default update interval,
 * a channel id from ResourceLookup and no channel description. Its download manager, notification
 * and scheduler come from external methods bound in the companion. The helper field is taken from
 * DownloadsAssembler, with a stub as the fallback.
 */
package tv.mirada.iris.android.player.downloads

import android.app.Notification
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import runtime.ClassInitializer
import runtime.ResourceLookup
import tv.mirada.iris.android.inspire.izzigo.R

class IrisDownloadService : DownloadService(
    1,
    DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    ResourceLookup.get("3"),
    with(ResourceLookup.get(3)) {
        /**
         * Chooses the channel name resource by the sign of the looked-up value: a negative value
         * uses ExoPlayer's default channel name, zero uses a fixed resource id, and a positive
         * value uses an app string.
         */
        when {
            this < 0 -> com.google.android.exoplayer2.core.R.string.exo_download_notification_channel_name
            this == 0 -> 14405524
            else -> R.string.iris_error_logging_155_code
        }
    },
    0
) {
    private val downloadHelper: IrisDownloadHelperInterface

    // Runs after the DownloadService constructor. The stub it creates is stored in
    // DownloadsAssembler and shared from then on.
    init {
        // fall back to the stub when no download helper has been assembled
        if (DownloadsAssembler.downloadHelper == null) {
            DownloadsAssembler.downloadHelper = IrisDownloadHelperStub()
        }
        downloadHelper = DownloadsAssembler.downloadHelper!!
    }

    override external fun getDownloadManager(): DownloadManager

    override external fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification

    override external fun getScheduler(): Scheduler?

    companion object{
        init {
            // binds the native methods of this class
            ClassInitializer.onInitialize(IrisDownloadService::class.java)
        }
    }

}
