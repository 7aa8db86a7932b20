/*
 * Turns each incoming IrisNotification into an Android system notification, but only while the
 * application is in the background and the notification's expiration time is still ahead of the
 * clock. The first call on an instance registers the DEFAULT notification channel, and later calls
 * skip that step. Each shown notification records its id and receive time in a JSON map in
 * preferences. It also advances a stored request-code counter for a one-shot launch PendingIntent,
 * and blocks while downloading the cell's largest image to attach as a big picture. The
 * companion's readNotificationsMap reads that saved id-to-time map back.
 */
package tv.mirada.iris.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.FileDownloader
import tv.mirada.iris.android.androidinterface.comms.FileDownloaderImpl
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager
import tv.mirada.iris.android.utilities.PreferencesManager
import tv.mirada.iris.android.utilities.SystemCurrentTime
import tv.mirada.iris.assembler.Assemblers

class SystemNotificationsBuilder(
    fileDownloader: FileDownloaderImpl,
    clock: SystemCurrentTime,
    preferencesManager: MemoryCachedPreferencesManager
) : IrisNotificationsRepository.IrisNotificationsReceiver {
    /**
     * The constructor takes concrete implementations, but these fields are typed by their
     * interfaces, so the rest of the class relies only on FileDownloader, Clock and
     * PreferencesManager.
     */
    private val fileDownloader: FileDownloader = fileDownloader
    private val clock: Clock = clock
    private val preferencesManager: PreferencesManager = preferencesManager
    /**
     * Stays true until the first onNewNotification on this instance creates the channel, so the
     * channel is registered at most once per instance.
     */
    private var pendingChannelCreation = true

    override fun onTokenReceived(token: String) {
        // don't care
    }

    override fun onNewNotification(notification: IrisNotification) {
        Logger.debug(TAG, "onNewNotification, pendingChannelCreation=$pendingChannelCreation")

        // The channel id DEFAULT matches CHANNEL_ID used by the builder below, because on Android
        // 8.0 and later a notification posted to a channel that does not exist is not shown.
        // Creating a channel whose id already exists leaves it unchanged on the platform, so a new
        // instance repeating this does not alter the channel.
        if (pendingChannelCreation) {
            Logger.debug(TAG, "VERSION.SDK_INT=" + Build.VERSION.SDK_INT + ", it is required to create notification channel")
            val name: CharSequence = Assemblers.applicationContext.getString(R.string.pref_notifications)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("DEFAULT", name, importance)
            channel.enableVibration(true)
            val notificationManager = Assemblers.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            Logger.debug(TAG, "Notification channel created: DEFAULT")
            pendingChannelCreation = false
        }

        val application = Assemblers.application
        // Only shown while the app is in background and the notification has not expired.
        if (!application.isInForeground && notification.expirationDate.time > clock.currentTimeMillis()) {
            // Any Throwable from saving is logged and swallowed, so a failed save never stops the
            // notification from being shown.
            try {
                saveNotification(notification)
            } catch (exception: Throwable) {
                Logger.info(TAG, "Notification couldn't be saved: $exception")
            }

            Logger.info(TAG, "Showing notification...")
            val appContext = Assemblers.applicationContext
            // groupId must be non-null here; a null value throws out of onNewNotification before
            // anything is posted, although the notification has already been saved.
            val group = notification.groupId!!

            // getLaunchIntentForPackage returns null when the package has no launch activity; the
            // null-safe calls then skip the extras and the flags.
            val intent = appContext
                .packageManager
                .getLaunchIntentForPackage(appContext.packageName)
                ?.putExtra(NOTIFICATION_ID, notification.id)
            intent?.putExtra(GROUP_ID, group)
            // FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already on top, which then
            // receives the extras through onNewIntent instead of being recreated.
            intent?.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            val preferencesManager: PreferencesManager = this.preferencesManager
            // Stored counter, advanced once per shown notification. For example, a stored 5
            // becomes 6, which is saved and used as the request code. Int.MAX_VALUE wraps to 1
            // instead of overflowing to a negative number.
            val requestCode = preferencesManager.getInt(DEFAULT_VALUE, SAVED_BACKGROUND_NOTIFICATIONS, "requestCode")
            val requestCodeNext = if (requestCode < Int.MAX_VALUE) requestCode + 1 else 1
            preferencesManager.putInt(requestCodeNext, SAVED_BACKGROUND_NOTIFICATIONS, "requestCode")

            // A different request code on each call makes each PendingIntent distinct, so a new
            // one-shot intent does not replace the extras of an earlier notification still in the
            // tray.
            val pendingIntent = PendingIntent.getActivity(appContext, requestCodeNext, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

            val elementsCell = notification.cell

            var bitmap: Bitmap? = null
            // Let's do a simple and dumb blocking image load
            val image = elementsCell.image
            // Picks the largest listed size; maxOrNull yields null when the image has no sizes or
            // an empty list.
            val size = image?.sizes?.maxOrNull()
            val url = elementsCell.image?.url(size)
            if (url != null) {
                val header = emptyMap<String, String>()
                // The download blocks the calling thread; a null result leaves bitmap null and the
                // notification is shown text-only.
                val content = fileDownloader.download(url, header)
                if (content != null) {
                    try {
                        // decodeByteArray returns null for bytes it cannot decode, and any thrown
                        // error is ignored; either way the large icon and picture style are
                        // skipped.
                        bitmap = BitmapFactory.decodeByteArray(content, 0, content.size)
                    } catch (t: Throwable) {
                    }
                }
            }

            val builder = NotificationCompat
                .Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.notifications_logo)
                .setContentTitle(elementsCell.title() ?: "")
                .setContentText(elementsCell.description ?: "")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
            // The large icon and expanded big-picture style are added only when an image was
            // decoded.
            if (bitmap != null) {
                builder
                    .setLargeIcon(bitmap)
                    .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            }

            val notificationBuilt = builder.build()
            val notificationManager = NotificationManagerCompat.from(appContext)

            val calendar = Calendar.getInstance()
            // Adds the calendar fields rather than combining them. For example, day 100, hour 10,
            // minute 30, second 15 and millisecond 500 add 655 to the year.
            val notificationId = calendar.get(Calendar.YEAR) +
                calendar.get(Calendar.DAY_OF_YEAR) +
                calendar.get(Calendar.HOUR_OF_DAY) +
                calendar.get(Calendar.MINUTE) +
                calendar.get(Calendar.SECOND) +
                calendar.get(Calendar.MILLISECOND)

            Logger.info(TAG, "Calling NotificationManagerCompat with id=$notificationId, notification=$notificationBuilt")
            // Posting with the id computed above; a notification posted under an id already in the
            // tray replaces that one.
            notificationManager.notify(notificationId, notificationBuilt)
        } else {
            Logger.info(TAG, "App is not in background, notification won't be shown!!")
        }
    }

    /**
     * Read-modify-write of the stored map: a repeated notification id overwrites its earlier time.
     * The time comes from System.currentTimeMillis, not from the injected clock used for the
     * expiration check.
     */
    private fun saveNotification(notification: IrisNotification) {
        val preferencesManager = this.preferencesManager
        val notificationsMap = readNotificationsMap(preferencesManager)
        val currentTimeMillis = System.currentTimeMillis()
        notificationsMap.put(notification.id, currentTimeMillis)
        preferencesManager.putString(SAVED_BACKGROUND_NOTIFICATIONS, "notificationsList", Gson().toJson(notificationsMap))
    }

    companion object {
        private const val TAG = "SystemNotificationsBuilder"
        private const val CHANNEL_ID = "DEFAULT"
        private const val NOTIFICATION_ID = "notificationId"
        private const val GROUP_ID = "groupId"
        private const val SAVED_BACKGROUND_NOTIFICATIONS = "savedBackgroundNotifications"
        private const val DEFAULT_VALUE = 1

        /**
         * Returns a fresh empty map when the stored string is null, blank or not parseable as
         * JSON, so callers never see a failure and may mutate the result.
         */
        fun readNotificationsMap(preferencesManager: PreferencesManager): HashMap<String, Long> {
            val mapFromJsonStr = preferencesManager.getString(SAVED_BACKGROUND_NOTIFICATIONS, "notificationsList", "")
            return if (mapFromJsonStr != null && mapFromJsonStr.isNotBlank()) {
                runCatching {
                    // The TypeToken makes Gson read the values as Long rather than its default
                    // Double; the cast to a non-null value type is unchecked.
                    Gson().fromJson<Any>(mapFromJsonStr, object : TypeToken<HashMap<String, Long?>?>() {}.type) as HashMap<String, Long>
                }.getOrNull() ?: HashMap()
            } else {
                HashMap()
            }
        }
    }
}
