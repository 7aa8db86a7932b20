/*
 * Wires Firebase Cloud Messaging into the app. initialize installs this object as
 * FirebaseMsgService's token handler and its own FirebaseNotificationsAsyncDataSource as the
 * message receiver, and makes the builder that data source's global receiver. It then turns on
 * auto-init and requests the current token. Tokens, whether fetched here or pushed by the service,
 * go through onNewToken, which stores them in preferences and hands them to the data source.
 */
package tv.mirada.iris.uiframework.firebase

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import tv.iris.logger.Logger
import tv.mirada.iris.android.SystemNotificationsBuilder
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository
import tv.mirada.iris.android.androidinterface.service.UIPublisher
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculator
import tv.mirada.iris.android.utilities.PreferencesManager
import tv.mirada.iris.uiframework.PushNotificationsInitializer
import tv.mirada.iris.uiframework.PushNotificationsTokenHandler
import tv.mirada.iris.uiframework.core.AppConfig

class FirebasePushNotificationsInitializer(private val publisher: UIPublisher, private val backoffCalculator: BackoffPolicyDelayCalculator) : PushNotificationsInitializer,
    PushNotificationsTokenHandler {

    companion object {
        private const val FCM_TOKEN_STORE_KEY = "fcm-token"
    }

    /**
     * The token is written under fcm-token before the data source forwards it to any registered
     * receiver.
     */
    override fun onNewToken(application: Application, token: String) {
        AppConfig.preferencesManager.set(FCM_TOKEN_STORE_KEY, token)
        asyncDataSource.handleNewToken(token)
    }

    override fun initialize(
        application: Application,
        builder: SystemNotificationsBuilder
    ): IrisNotificationsRepository.AsyncDataSource {

        // registering token handler and receiver on firebase async source
        FirebaseMsgService.tokenHandler = this
        // Installed before fetchToken runs; until this point FirebaseMsgService drops tokens and
        // messages.
        FirebaseMsgService.messageReceiver =
            asyncDataSource
        // pushed notifications are also shown as system notifications
        asyncDataSource.globalReceiver = builder

        FirebaseMessaging.getInstance().isAutoInitEnabled = true

        fetchToken(application)

        // Each call returns the same instance, created along with this initializer.
        return asyncDataSource
    }

    fun fetchToken(application: Application) {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // On failure only a warning and a publisher log event carrying the exception
                    // text are produced, and nothing here retries.
                    Logger.warning(
                        "FirebaseMxService",
                        "getInstanceId failed")
                    publisher.logApp(application,
                        "iris_notif",
                        "fcm_fetch_error",
                        params = mapOf("exception" to task.exception.toString())
                    )
                    return@addOnCompleteListener
                }
                val result = task.result
                Logger.debug("FirebaseMessagingServiceModule",
                    "Fetch token result received")
                // A null result is ignored.
                result?.let { onNewToken(application, it) }
            }
    }

    private val preferences: PreferencesManager

    // initialize firebase async source
    private val asyncDataSource: FirebaseNotificationsAsyncDataSource = FirebaseNotificationsAsyncDataSource()

    init {
        preferences = AppConfig.preferencesManager
    }
}
