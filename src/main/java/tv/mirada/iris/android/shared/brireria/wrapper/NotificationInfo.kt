/*
 * Mutable notification identifiers, origin and optional timestamp, read by the notification
 * tracking events.
 */
package tv.mirada.iris.android.shared.brireria.wrapper

import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin

data class NotificationInfo(var notificationId: String, var groupId: String?, var origin: NotificationOrigin?, val orTmsp: Long?)
