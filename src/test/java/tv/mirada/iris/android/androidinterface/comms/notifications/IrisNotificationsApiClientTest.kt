/*
 * Subscribes a device for push notifications through IrisNotificationsApiClient and then reads its
 * notifications from the StandIn rule's server. The subscription's hardwareNotificationId is the
 * key for the next fetch, so the subscription call must come first. The client's language, "spa",
 * appears in the topics and in the notification texts.
 */
package tv.mirada.iris.android.androidinterface.comms.notifications

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl

/** A device subscribes to the notifications of its user and reads them through the app's client. */
class IrisNotificationsApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: IrisNotificationsApiClient

    @Before
    fun setUp() {
        // The Spanish language code chosen here appears later as the topic "lang-SPA" and in the
        // Spanish titles.
        client = IrisNotificationsApiClient(Iso3CodeLanguageProviderImpl("spa"),
            backend.factory(IrisNotificationsRetrofitService::class.java), backend.platform.connectionSettings.baseUrl,
            backend.platform.connectionSettings, null)
        client.onUserLoggedIn(User("ana", backend.sessionOf("u1")))
    }

    @Test
    fun subscribedDeviceGetsTheValidNotificationsOfItsTopics() {
        // The subscription is created from the push token "push-1".
        val subscription = client.fetchSubscriptions("push-1").data!!

        val data = client.fetchNotificationsData(subscription.hardwareNotificationId).data!!
        // The topics follow from user u1, the language and the user's package pkg-basic.
        assertEquals(listOf("all", "user-u1", "lang-SPA", "package-pkg-basic"), subscription.topics)
        assertEquals(listOf("Bienvenida", "Ahora en Basic"), data.notifications.map { it.cell.title })
        // The badge count, 2, equals the number of notifications returned.
        assertEquals(2, data.badgeCount)
    }

    @Test
    fun unknownSubscriptionHasNoNotifications() {
        // No subscription "hw-404" exists, so the result carries both the HTTP code and the
        // client's error.
        val result = client.fetchNotificationsData("hw-404")

        assertEquals(listOf(404, IrisNotificationsApiClient.NotificationsError.GENERIC_ERROR), listOf(result.httpCode, result.error))
    }
}
