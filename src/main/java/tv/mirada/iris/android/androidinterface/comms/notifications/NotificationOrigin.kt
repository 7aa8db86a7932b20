package tv.mirada.iris.android.androidinterface.comms.notifications

/**
 * Where a notification was opened from: the operating system's notification (OS) or the app's
 * notifications centre (NC). Sent as its name.
 */
enum class NotificationOrigin {
    OS,
    NC
}
