/*
 * Drives the app end to end against a backend server that is started before the class and stopped
 * after it. A user logs in, the activity is paused and stopped so the app is in the background,
 * and a push message is handed straight to a FirebaseMsgService that Robolectric builds. The test
 * checks both effects of that one message: the notification joins the notifications service's
 * list, and exactly one system notification is posted, carrying the cell's title and message.
 */
package tv.mirada.iris.screens.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.uiframework.firebase.FirebaseMsgService

/** Push notifications from the start: log in, then a message handed to the messaging service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class NotificationsPushTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    /**
     * Reads the ids from the live notifications service each time it is called; the !! throws if
     * the service has not been set up yet.
     */
    private fun notificationIds() =
        AndroidIrisInterface.irisNotificationsService!!.notificationsData.notifications.map { it.id }

    @Test
    fun aPushedMessageBecomesASystemNotificationAndJoinsTheList() {
        app.logIn("ben", "ben123")
        // the device subscribed with the stand-in's token and got its user's notifications
        app.awaitTrue { notificationIds().contains("n1") }
        // the user leaves the app; a message is pushed
        InstrumentationRegistry.getInstrumentation().run {
            // Pausing and stopping through the instrumentation takes the activity into the
            // background, so the message arrives while the app is not in front, and the system
            // notification is checked in that state.
            callActivityOnPause(app.activity)
            callActivityOnStop(app.activity)
        }
        // Both expiry dates are two hours after the real clock's now, in Instant's ISO-8601 text,
        // so the pushed notification has not expired when it is handled.
        val expires = Instant.now().plus(2, ChronoUnit.HOURS).toString()
        // The JSON is passed under the "microservice" key of the message data; the test reads back
        // only the id push1, the title and the message.
        val payload = """{"ver":"4","badge":1,"notifications":[{"id":"push1","groupId":"promo",
            "validityExpiryDate":"$expires","messageExpiryDate":"$expires",
            "cell":{"type":"CELL","ordinal":0,"title":"Flash sale","message":"Two films for one",
            "isAdult":false,"hasPreview":false}}]}"""
        // create() runs the service's onCreate and get() returns the instance, so
        // onMessageReceived is called directly rather than delivered by the messaging library.
        val service = Robolectric.buildService(FirebaseMsgService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "/topics/all")
            putString("microservice", payload)
        }))
        // Handling may finish after onMessageReceived returns, so the test polls until push1
        // appears before it looks at the posted notifications.
        app.awaitTrue { notificationIds().contains("push1") }
        val manager = app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The shadow lists the notifications the app posted through the NotificationManager during
        // the test; the single one expected is the pushed message.
        val posted = shadowOf(manager).allNotifications
        assertEquals(1, posted.size)
        assertEquals("Flash sale", shadowOf(posted[0]).contentTitle)
        assertEquals("Two films for one", shadowOf(posted[0]).contentText)
    }
}
