package tv.mirada.iris.android.shared.brireria.wrapper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.MetrixService
import tv.mirada.iris.android.androidinterface.service.RunningApp

@RunWith(RobolectricTestRunner::class)
class MetrixServiceWrapperTest {

    @get:Rule
    val app = RunningApp()

    @After
    fun clear() {
        MetrixService.instance = null
    }

    private fun profile(id: String) = Profile(id, null, null, "p$id", "", Profile.Type.ADULT, null, null,
        false, false, null, false, false, false, false, emptyList(), null)

    /** The events the backend's metrics endpoint has stored, in order. */
    private fun received(): List<com.google.gson.JsonObject> = synchronized(app.backend.data) {
        app.backend.data.getAsJsonArray("metrics")?.map { it.asJsonObject }.orEmpty()
    }

    private fun actions() = received().map { it.get("action").asString }

    @Test
    fun eventsQueuedBeforeTheSessionAreSentInOrderAfterItAndProfileChangesOnlyOnANewId() {
        app.login()
        app.awaitTrue { AndroidIrisInterface.userService!!.currentUser != null }
        val wrapper = MetrixServiceWrapper()
        // no metrics service yet: the events wait in the queue
        assertFalse(wrapper.sendEvent(BrireRiaEventBuilder.actionEvent("banner-shown", hashMapOf("cd" to "a"))))
        assertFalse(wrapper.sendEvent(BrireRiaEventBuilder.actionEvent("banner-clicked", hashMapOf("cd" to "a"))))
        MetrixService.instance = MetrixService(MetrixService.Config(true, true), app.backend.url())

        wrapper.startSession(profile("1"))
        app.awaitTrue { received().size == 3 }
        assertEquals(listOf("banner-shown", "banner-clicked", "new-session"), actions())
        val session = received()[2].getAsJsonObject("params")
        assertEquals("ana", session.getAsJsonObject("user").get("username").asString)
        assertEquals("1", session.getAsJsonObject("subscriber").getAsJsonObject("profile").get("id").asString)
        // confirmed: a second start only reports a profile change, and only for another id
        wrapper.startSession(profile("1"))
        wrapper.trackProfileChange(profile("1"))
        wrapper.trackProfileChange(profile("2"))
        wrapper.startSession(profile("2"))
        app.awaitTrue { received().size == 4 }
        Thread.sleep(300)
        assertEquals(listOf("banner-shown", "banner-clicked", "new-session", "change-profile"), actions())
        assertEquals("2", received()[3].getAsJsonObject("params").getAsJsonObject("profile").get("id").asString)
        assertTrue(MetrixService.instance!!.client!!.socket!!.sent.size >= 4)
    }

    @Test
    fun notificationsReceivedAndClickedAreSentWithTheirAttributes() {
        MetrixService.instance = MetrixService(MetrixService.Config(true, true), app.backend.url())
        val wrapper = MetrixServiceWrapper()
        wrapper.trackNotificationReceived(NotificationInfo("n1", "g1", null, 42L))
        wrapper.trackNotificationClicked(MetrixServiceWrapper.createNotificationInfo("n1", null, NotificationOrigin.NC))
        app.awaitTrue { received().size == 2 }
        assertEquals(listOf("notification-received", "notification-clicked"), actions())
        val got = received()[0].getAsJsonObject("params")
        assertEquals("n1", got.get("nid").asString)
        assertEquals("g1", got.get("rid").asString)
        assertEquals(42L, got.get("orTmsp").asLong)
        val clicked = received()[1].getAsJsonObject("params")
        assertEquals("NC", clicked.get("orig").asString)
        assertFalse(clicked.has("rid"))
    }
}
