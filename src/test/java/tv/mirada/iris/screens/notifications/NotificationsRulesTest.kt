/*
 * Checks the notifications service and use case directly, with no centre screen, after a real
 * log-in against the backend server. The read-state test follows one loaded list through marking
 * read, dismissing (which zeroes the badge) and deleting. The order test feeds altered copies of a
 * loaded notification to mapNotifications. The type test calls typeOf with bare codes and needs no
 * log-in.
 */
package tv.mirada.iris.screens.notifications

import backend.BackendServer
import java.util.Date
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.GenericServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.screens.elements.AppDriver

/** The rules under the centre and the badge: read state, order and expiry, notification types. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class NotificationsRulesTest {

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
     * A getter, so each use reads the service of the current app run rather than one captured when
     * the instance was made; the !! throws if there is none.
     */
    private val service get() = AndroidIrisInterface.irisNotificationsService!!

    private fun loggedIn() {
        app.logIn("ben", "ben123")
        // Waits until the list holds exactly n1 and n4, so the badge starts at 2 in the read-state
        // test.
        app.awaitTrue { service.notificationsData.notifications.map { it.id }.toSet() == setOf("n1", "n4") }
    }

    /**
     * Throws NoSuchElementException if no notification has that id.
     */
    private fun notification(id: String) = service.notificationsData.notifications.first { it.id == id }

    @Test
    fun aReadNotificationStillCountsUntilDismissedAndADeletedOneLeavesTheList() {
        loggedIn()
        assertEquals(2, service.notificationsData.badgeCount)
        // Marking n1 read sets only n1's flag, and the badge stays at 2: the badge counts what has
        // not been dismissed, not what is unread.
        service.markNotificationRead("n1")
        assertTrue(notification("n1").read)
        assertFalse(notification("n4").read)
        assertEquals(2, service.notificationsData.badgeCount)
        // shown in the centre: none counts any more, and none is read by that
        service.dismissNotifications()
        assertEquals(0, service.notificationsData.badgeCount)
        assertFalse(notification("n4").read)
        // Deleting an id that is not in the list changes nothing: the size stays at 2 and no
        // exception is raised.
        service.deleteNotification("unknown")
        assertEquals(2, service.notificationsData.notifications.size)
        service.deleteNotification("n1")
        assertEquals(listOf("n4"), service.notificationsData.notifications.map { it.id })
    }

    @Test
    fun theCentreListsNewestFirstUnreadFirstAtTheSameTimeAndNoExpiredOne() {
        loggedIn()
        val useCase = UseCaseAssembler.getIrisNotificationsUseCase()
        // The dates below are taken from the app's clock rather than from the system clock.
        val now = AndroidIrisInterface.clock!!.currentTimeMillis()
        val base = notification("n1")
        // Worked dates: older is 7,200,000 ms (two hours) before now, and both newer ones are
        // 60,000 ms (one minute) before now. The two newer ones tie on date, so the expected order
        // puts the unopened one first. Expired is the most recently published, but its validity
        // ended 1 ms before now, so it must not be listed.
        val older = base.copy(id = "older", publicationDate = Date(now - 7_200_000))
        val readNewer = base.copy(id = "readNewer", publicationDate = Date(now - 60_000), opened = true)
        val unreadNewer = base.copy(id = "unreadNewer", publicationDate = Date(now - 60_000))
        val expired = base.copy(id = "expired", publicationDate = Date(now), validityExpiryDate = Date(now - 1))
        // The input order differs from the expected order, so the result shows sorting and
        // filtering, not pass-through.
        val listed = useCase.mapNotifications(listOf(older, readNewer, expired, unreadNewer))
        assertEquals(listOf("unreadNewer", "readNewer", "older"), listed.map { it.id })
    }

    @Test
    fun notificationsReceivedHaveTheirOwnTypeAndTheOthersTheServiceType() {
        // typeOf takes a service name and a code; here code 2 must give the Received type, while
        // codes 0, 1 and 3 must give the service type's name.
        val typeOf = { code: Int -> GenericServiceListenerRegistrationUseCase.typeOf("IrisNotificationsService", code) }
        assertEquals(NotificationTypes.IrisNotifications.Received, typeOf(2))
        listOf(0, 1, 3).forEach { assertEquals(NotificationTypes.IrisNotifications.name, typeOf(it)) }
    }
}
