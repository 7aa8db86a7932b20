/*
 * Drives MetrixServiceWrapper end to end: events built by BrireRiaEventBuilder, or by the
 * wrapper's own track methods, travel through MetrixService to the test backend, whose "metrics"
 * array is read back as Gson objects in arrival order. Each test installs a MetrixService pointing
 * at the RunningApp rule's backend, and the @After hook clears that shared singleton again.
 * Sending is asynchronous, so each check first waits with awaitTrue for the expected number of
 * stored events. The first test also covers the queue the wrapper holds while there is no service,
 * and how a session start releases it.
 */
package tv.mirada.iris.android.shared.brireria.wrapper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DownloadQuality
import tv.mirada.iris.android.androidinterface.model.Package
import tv.mirada.iris.android.androidinterface.model.PackageProduct
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.MetrixService
import tv.mirada.iris.android.androidinterface.service.RunningApp

@RunWith(RobolectricTestRunner::class)
class MetrixServiceWrapperTest {

    /**
     * The rule runs the app and its backend around each test; login and the backend's URL and data
     * all come from it.
     */
    @get:Rule
    val app = RunningApp()

    @After
    fun clear() {
        // MetrixService.instance is static; left set, it would let the next test send through this
        // test's service.
        MetrixService.instance = null
    }

    /**
     * Profiles that differ only by id and the name derived from it; the other positional arguments
     * are fields these tests never read.
     */
    private fun profile(id: String) = Profile(id, null, null, "p$id", "", Profile.Type.ADULT, null, null,
        false, false, null, false, false, false, false, emptyList(), null)

    /** The events the backend's metrics endpoint has stored, in order. */
    private fun received(): List<com.google.gson.JsonObject> = synchronized(app.backend.data) {
        // Locked on the backend data because the server thread appends to it while the test reads;
        // a missing array counts as no events.
        app.backend.data.getAsJsonArray("metrics")?.map { it.asJsonObject }.orEmpty()
    }

    /** playbackEvent and downloadEvent are declared with a raw HashMap; sendEvent takes a typed one. */
    @Suppress("UNCHECKED_CAST")
    private fun typed(event: java.util.HashMap<*, *>) = event as java.util.HashMap<String, Any?>

    /**
     * Action names in arrival order, the main value each test compares.
     */
    private fun actions() = received().map { it.get("action").asString }

    @Test
    fun eventsQueuedBeforeTheSessionAreSentInOrderAfterItAndProfileChangesOnlyOnANewId() {
        // A logged-in user is needed, since the new-session event carries the user's name.
        app.login()
        // Login completes on another thread; waiting for currentUser keeps startSession from
        // running before there is a user.
        app.awaitTrue { AndroidIrisInterface.userService!!.currentUser != null }
        val wrapper = MetrixServiceWrapper()
        // no metrics service yet: the events wait in the queue
        assertFalse(wrapper.sendEvent(BrireRiaEventBuilder.actionEvent("banner-shown", hashMapOf("cd" to "a"))))
        // sendEvent returns false while the event can only be queued.
        assertFalse(wrapper.sendEvent(BrireRiaEventBuilder.actionEvent("banner-clicked", hashMapOf("cd" to "a"))))
        // The service is installed only after both events were queued.
        MetrixService.instance = MetrixService(MetrixService.Config(true, true), app.backend.url())

        // Starting the session sends the two queued events ahead of its own new-session event, as
        // the order asserted below shows.
        wrapper.startSession(profile("1"))
        app.awaitTrue { received().size == 3 }
        assertEquals(listOf("banner-shown", "banner-clicked", "new-session"), actions())
        // The third event is the session, holding the user and the subscriber's profile.
        val session = received()[2].getAsJsonObject("params")
        assertEquals("ana", session.getAsJsonObject("user").get("username").asString)
        assertEquals("1", session.getAsJsonObject("subscriber").getAsJsonObject("profile").get("id").asString)
        // confirmed: a second start only reports a profile change, and only for another id
        wrapper.startSession(profile("1"))
        // Same id as the session's profile, so nothing is sent.
        wrapper.trackProfileChange(profile("1"))
        // A new id, so one change-profile event is sent.
        wrapper.trackProfileChange(profile("2"))
        // Starting a session with the profile that is already current sends nothing more.
        wrapper.startSession(profile("2"))
        app.awaitTrue { received().size == 4 }
        // Waiting after the fourth event arrives gives any further event time to turn up before
        // the exact list is checked.
        Thread.sleep(300)
        assertEquals(listOf("banner-shown", "banner-clicked", "new-session", "change-profile"), actions())
        assertEquals("2", received()[3].getAsJsonObject("params").getAsJsonObject("profile").get("id").asString)
        // The socket records every frame sent; at least the four events, so other frames may also
        // be counted.
        assertTrue(MetrixService.instance!!.client!!.socket!!.sent.size >= 4)
    }

    @Test
    fun notificationsReceivedAndClickedAreSentWithTheirAttributes() {
        MetrixService.instance = MetrixService(MetrixService.Config(true, true), app.backend.url())
        val wrapper = MetrixServiceWrapper()
        // The id, the group and the timestamp are sent as nid, rid and orTmsp.
        wrapper.trackNotificationReceived(NotificationInfo("n1", "g1", null, 42L))
        // No rid is given here, and the sent params then lack the key instead of holding null.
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

    @Test
    fun playbackStartAndStopAreSentWithTheChannelContentAndStopDetails() {
        MetrixService.instance = MetrixService(MetrixService.Config(true, true), app.backend.url())
        val wrapper = MetrixServiceWrapper()
        val news = Content().apply { contentId = "c1"; title = "News"; parentalRating = 12; duration = 1800 }
        // a TV playback with no delivery gets a live placeholder, so the client accepts it
        val start = PlaybackEventInfo().apply {
            type = PlaybackEventInfo.PlaybackType.TV; channel = Channel("ch1", "One", 101, false); content = news
            appSection = PlaybackEventInfo.AppSection.MINIGUIDE; playPosition = 0L
        }
        // Now that a service is installed, sendEvent returns true, unlike the queued sends of the
        // first test.
        assertTrue(wrapper.sendEvent(typed(BrireRiaEventBuilder.playbackEvent(start, null))))
        // trackPlaybackStop builds the stop event itself from an info holding only stop fields.
        wrapper.trackPlaybackStop(PlaybackEventInfo().apply {
            errorCode = "DRM_ERROR"; edgeIp = "10.0.0.9"; playPosition = 90L; trickplayMode = PlaybackEventInfo.TrickplayMode.PAUSE
        })
        app.awaitTrue { received().size == 2 }
        assertEquals(listOf("new-playback", "stop-playback"), actions())
        val started = received()[0].getAsJsonObject("params")
        // The live placeholder delivery is sent with context TV.
        assertEquals("TV", started.getAsJsonObject("delivery").get("deliveryContext").asString)
        val channel = started.getAsJsonObject("channel")
        // Channel fields are renamed on the way: id to serviceId, name to channelName and number
        // to channelNumber.
        assertEquals(listOf("ch1", "One", "101"), listOf("serviceId", "channelName", "channelNumber").map { channel.get(it).asString })
        val content = started.getAsJsonObject("content")
        assertEquals("News", content.get("title").asString)
        assertEquals("12", content.get("parentalRating").asString)
        assertEquals(1800, content.get("duration").asInt)
        // The MINIGUIDE section is sent in lower case.
        assertEquals("miniguide", started.get("appSection").asString)
        // A start with no trickplay mode is sent as PLAY.
        assertEquals("PLAY", started.getAsJsonObject("trickplay").get("trickplayMode").asString)
        // Fields that were never set are left out entirely rather than sent empty.
        assertFalse(started.has("product") || started.has("subscription") || started.has("error") || started.has("edgeIp"))
        val stopped = received()[1].getAsJsonObject("params")
        // As in playbackDetails, DRM_ERROR is hyphenated to DRM-ERROR.
        assertEquals("DRM-ERROR", stopped.getAsJsonObject("error").get("errorCode").asString)
        assertEquals("10.0.0.9", stopped.get("edgeIp").asString)
        // The position is sent under the lower-case key playposition.
        assertEquals(90L, stopped.get("playposition").asLong)
        assertEquals("PAUSE", stopped.getAsJsonObject("trickplay").get("trickplayMode").asString)
    }

    @Test
    fun aPackagePurchaseAndARentalDownloadAreSentWithTheirProductAndContent() {
        MetrixService.instance = MetrixService(MetrixService.Config(true, true), app.backend.url())
        val wrapper = MetrixServiceWrapper()
        val film = Content().apply { contentId = "m1"; title = "Film"; displayTitle = "The Film" }
        val vod = VODProgramme().apply { id = "d1"; content = film; audioLanguages = arrayListOf("en") }
        val bundle = PackageProduct().apply {
            id = "pk1"; purchaseType = "RENTAL"; contentType = "PACKAGE"; price = "9.5"; packageInfo = Package().apply { id = "pkg1" }
        }
        // a product wins: the operator package given beside it is dropped
        val purchase = MetrixServiceWrapper.createPurchaseEventInfo(vod, bundle, OperatorPackage().apply { name = "op" })
        // The purchase reference is sent as error.reason, hyphenated like other codes.
        purchase.purchaseReference = "PAYMENT_DECLINED"
        wrapper.trackPurchase(purchase)
        val rental = Product().apply { id = "p1"; name = "Rent"; purchaseType = "RENTAL"; contentType = "VOD"; price = "4.99"; rentalPeriod = "48" }
        // downloadEvent is built directly and sent through sendEvent; its action is new-action
        // with event set to download.
        wrapper.sendEvent(typed(BrireRiaEventBuilder.downloadEvent(DownloadEventInfo("dl1", DownloadEventInfo.DownloadStatus.COMPLETED,
            null, Date(0), null, DownloadQuality.HIGHEST, 100, "http://cdn/dl1", film, rental))))
        app.awaitTrue { received().size == 2 }
        assertEquals(listOf("new-purchase", "new-action"), actions())
        val bought = received()[0].getAsJsonObject("params")
        val delivery = bought.getAsJsonObject("delivery")
        // The VOD programme's id becomes the delivery id, with context VOD.
        assertEquals(listOf("d1", "VOD"), listOf(delivery.get("deliveryId").asString, delivery.get("deliveryContext").asString))
        assertEquals("en", delivery.getAsJsonArray("audioLanguages")[0].asString)
        // The content's displayTitle, not its title, is sent as the title.
        assertEquals("The Film", bought.getAsJsonObject("content").get("title").asString)
        // A RENTAL product with PACKAGE content is GVOD, as in the builder test.
        assertEquals("GVOD", bought.getAsJsonObject("product").get("commercialType").asString)
        // The string price "9.5" is sent as the number 9.5.
        assertEquals(9.5, bought.getAsJsonObject("product").get("price").asDouble, 0.0)
        assertEquals("pkg1", bought.getAsJsonObject("package").get("packageId").asString)
        // The package has only an id, and its missing name is sent as the text undefined instead
        // of being left out.
        assertEquals("undefined", bought.getAsJsonObject("package").get("packageName").asString)
        assertFalse(bought.has("subscription"))
        assertEquals("PAYMENT-DECLINED", bought.getAsJsonObject("error").get("reason").asString)
        val download = received()[1].getAsJsonObject("params")
        assertEquals("download", download.get("event").asString)
        val details = download.getAsJsonObject("details")
        assertEquals(listOf("dl1", "COMPLETED", "HIGHEST", "http://cdn/dl1"), listOf("id", "status", "quality", "url").map { details.get(it).asString })
        assertEquals(100, details.get("percent").asInt)
        assertFalse(details.has("end") || details.has("error"))
        val product = download.getAsJsonObject("product")
        // A RENTAL VOD product is TVOD, and its period "48" is sent as 48.0.
        assertEquals("TVOD", product.get("commercialType").asString)
        assertEquals(48.0, product.get("rentalPeriod").asDouble, 0.0)
        assertEquals("m1", download.getAsJsonObject("content").get("contentId").asString)
    }
}
