/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to handlers held in static
 * companion fields. FirebasePushNotificationsInitializer fills those fields during its initialize
 * call. Until then, new tokens and messages are only logged as errors and dropped.
 */
package tv.mirada.iris.uiframework.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import tv.iris.logger.Logger
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.uiframework.PushNotificationsTokenHandler
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

class FirebaseMsgService : FirebaseMessagingService() {

    /**
     * Passes a new token to the token handler.
     */
    override fun onNewToken(token: String) {
        tokenHandler?.let { handler ->
            handler.onNewToken(application, token)
        } ?: Logger.error("FirebaseMsgService", "onNewToken: token handler not set, token ignored")
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        Logger.info("FirebaseMsgService", """
    From: ${remoteMessage.from}
    Message data payload: ${remoteMessage.data}
""".trimIndent())

        messageReceiver?.let { receiver ->
            receiver.receive(
                rawMessage = remoteMessage.data["microservice"] ?: "",
                source = remoteMessage.from ?: "unknown",
                clock = AndroidIrisInterface.clock!!
            )
        } ?: Logger.error("FirebaseMsgService", "onMessageReceived: message receiver not set, message ignored")
    }

    override fun onDeletedMessages() {}

    companion object {
        @JvmField
        var messageReceiver: MessageReceiver? = null

        @JvmField
        var tokenHandler: PushNotificationsTokenHandler? = null
    }

    interface MessageReceiver {
        fun receive(rawMessage: String, source: String, clock: Clock)
    }


}
