package tv.mirada.iris.uiframework

import android.app.Application

/**
 * Receives each new push-messaging token of this device.
 */
interface PushNotificationsTokenHandler {
    fun onNewToken(application: Application, token: String)
}
