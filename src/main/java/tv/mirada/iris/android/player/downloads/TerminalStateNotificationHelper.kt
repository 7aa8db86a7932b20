/*
 * Listens to a DownloadManager and posts a system notification whenever a download enters the
 * completed or failed state. The notification text is the download request's data bytes decoded as
 * UTF-8. Every other state change returns early without posting anything. Each notification gets a
 * new id from a counter held in this instance, so a later notification never replaces an earlier
 * one.
 */
package tv.mirada.iris.android.player.downloads

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.util.Util

class TerminalStateNotificationHelper(
        private val context: Context,
        private val notificationHelper: DownloadNotificationHelper) : DownloadManager.Listener {
    /**
     * Starts at 2 and grows by one for each posted notification; it is never reset.
     */
    private var nextNotificationId = FIRST_NOTIFICATION_ID

    override fun onDownloadChanged(
            downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        val notification =
                when (download.state) {
                    Download.STATE_COMPLETED ->
                            notificationHelper.buildDownloadCompletedNotification(
                                    context,
                                    android.R.drawable.stat_sys_download_done,  /* contentIntent= */
                                    null,
                                    Util.fromUtf8Bytes(download.request.data))
                    Download.STATE_FAILED ->
                            notificationHelper.buildDownloadFailedNotification(
                                    context,
                                    android.R.drawable.stat_notify_error,  /* contentIntent= */
                                    null,
                                    Util.fromUtf8Bytes(download.request.data))

                    else -> return  // Do nothing.
                }
        // Post-increment means the first notification uses id 2 and the next uses 3, so each
        // finished or failed download keeps its own notification.
        NotificationManagerCompat.from(context).notify(nextNotificationId++, notification)
    }

    companion object {
        private const val FIRST_NOTIFICATION_ID = 2
    }
}
