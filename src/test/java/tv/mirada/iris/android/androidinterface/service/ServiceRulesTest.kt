/*
 * Checks the rules of the services that AndroidIrisInterface wires up, using a RunningApp rule
 * that starts a fresh backend and platform for each test and tears them down afterwards. Most
 * tests run without a user, assert each service's answer, and use requestsTo to show that nothing
 * reached the backend. The rest log in, either as ana through app.login or as ben through
 * userService, to show per-user cache keys, a failed load that is retried, and caching or
 * throttling, which are counted through the backend's request log.
 */
package tv.mirada.iris.android.androidinterface.service

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.comms.download.DownloadError
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.SubscriptionsActive

/**
 * The services' own rules, as AndroidIrisInterface wires them against the backend stand-in: what
 * they answer without a user, and where their caches stand in for a request.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceRulesTest {

    @get:Rule
    val app = RunningApp()

    @Test
    fun withoutAUserBookmarksAreNullOrEmptyAndASavedOneIsKeptOffline() {
        val bookmarks = AndroidIrisInterface.bookmarkService as BookmarkService
        val bookmark = Bookmark(contentId = "vod1").apply { uuid = "ev1" }
        assertNull(bookmarks.postBookmark(bookmark, null))
        assertTrue(bookmarks.fetchBookmarks("vod1", "ev1", null, null, null).isEmpty())
        assertNull(bookmarks.getSeriesBookmark("ser1", BookmarkRepository.SeriesBookmarkScope.VOD, null))
        // The post fails, yet the bookmark is kept, and offline matches stand in for the server's.
        assertNull(bookmarks.saveBookmark(bookmark, null))
        assertEquals(listOf(bookmark), bookmarks.findBookmarks("ev1", null))
        // An empty list proves that every call above was answered without contacting the backend.
        assertEquals(emptyList<String>(), app.requestsTo("/bookmarks"))
    }

    @Test
    fun withoutAUserDevicesAreNullAndProvisioningThrowsBeforeCheckingItsArguments() {
        val devices = AndroidIrisInterface.deviceRepository as DeviceService
        assertNull(devices.fetchDeviceList())
        assertNull(devices.validateDevice("hw-test"))
        assertNull(devices.lastUsedDeviceKey())
        // Even an empty device id yields IllegalStateException here, because there is no user.
        assertThrows(IllegalStateException::class.java) { devices.provisionDevice("", null) }
        assertEquals(emptyList<String>(), app.requestsTo("/devices"))
    }

    @Test
    fun withoutAUserDownloadsAreRefusedAndNoneIsRemoved() {
        val downloads = AndroidIrisInterface.downloadService as DownloadAndPlayService
        // All three calls are refused with USER_NOT_LOGGEDIN, and the next line confirms none of
        // them sent a request.
        assertEquals(DownloadError.USER_NOT_LOGGEDIN, downloads.startDownload("vod1").error)
        assertEquals(DownloadError.USER_NOT_LOGGEDIN, downloads.deleteDownloads(listOf("dl1")).error)
        assertEquals(DownloadError.USER_NOT_LOGGEDIN, downloads.cancelDownload("dl1").error)
        assertEquals(emptyList<String>(), app.requestsTo("/downloads"))
    }

    @Test
    fun recordingsAreEmptyUntilAListIsCached() {
        val recordings = AndroidIrisInterface.recordingService as RecordingService
        // With no cached list, the service gives empty results rather than null.
        assertTrue(recordings.getAllRecordings().recordings.isEmpty())
        assertTrue(recordings.queryRecordings("ev1", null).isEmpty())
        assertNull(recordings.findLinkedRecordingParent("ser1", null))
    }

    @Test
    fun beforeAListIsKnownEveryChannelButANullOneIsSubscribed() {
        val subscriptions = AndroidIrisInterface.subscriptionsService!!
        // Before any subscriptions are known, any non-null channel counts as subscribed and null
        // never does; after replaceSubscriptions, only the listed channelIds count.
        assertTrue(subscriptions.isChannelSubscribed2("c9"))
        assertFalse(subscriptions.isChannelSubscribed2(null))
        subscriptions.replaceSubscriptions(SubscriptionsActive(listOf("pkg-basic"), listOf("sub1"), listOf("c1")))
        assertTrue(subscriptions.isChannelSubscribed2("c1"))
        assertFalse(subscriptions.isChannelSubscribed2("c9"))
    }

    @Test
    fun theActiveSubscriptionsAreStoredOnlyUnderAUsersKey() {
        val subscriptions = AndroidIrisInterface.subscriptionsService!!
        val stored = { AndroidIrisInterface.dataStorage!!.listFileNames("SubscriptionsService.active-") }
        subscriptions.replaceSubscriptions(SubscriptionsActive(listOf("pkg-basic"), listOf("sub1"), listOf("c1")))
        // Without a user the cache key is empty and nothing is written under the
        // "SubscriptionsService.active-" prefix.
        assertEquals("", subscriptions.cacheKey)
        assertTrue(stored().isEmpty())
        app.login()
        subscriptions.replaceSubscriptions(SubscriptionsActive(listOf("pkg-basic"), listOf("sub2"), listOf("c2")))
        // After log-in, exactly one file is written, named by the user's cache key.
        assertEquals(setOf(subscriptions.cacheKey), stored())
        // Clearing the in-memory copy first proves that loadFromCache restores it from storage.
        subscriptions.subscriptions = null
        subscriptions.loadFromCache()
        assertEquals(listOf("c2"), subscriptions.subscriptions!!.channelIds)
    }

    @Test
    fun aFailedWishlistLoadGivesItsErrorAndIsRetriedByTheNextCall() {
        val wishlist = AndroidIrisInterface.wishlistService!!
        val failed = wishlist.isWishlisted("ser1")
        // Before log-in, the load gives an error and no data.
        assertTrue(failed.error != null && failed.data == null)
        AndroidIrisInterface.userService!!.login("ben", "ben123", false)
        // The failure is not kept, so the first call after log-in loads again and answers true.
        assertEquals(true, wishlist.isWishlisted("ser1").data)
    }

    @Test
    fun externalAppsAreFetchedOnceThenServedFromMemory() {
        val apps = AndroidIrisInterface.externalAppsService!!
        // The list is fetched in a blocking call, and the second fetch must return the very same
        // object.
        val first = runBlocking { apps.getExternalAppsList() }.data
        assertSame(first, runBlocking { apps.getExternalAppsList() }.data)
        // Only one request for the first call proves the second was served from memory.
        assertEquals(1, app.requestsTo("/extappconfig/ratings").size)
    }

    @Test
    fun aFetchedPageIsServedFromTheCacheUntilItExpires() {
        val elements = AndroidIrisInterface.elementsService!!
        // The kids page is set to have expired one second ago.
        app.backend.data.getAsJsonObject("elements").getAsJsonArray("pages").map { it.asJsonObject }
            .first { it["id"].asString == "kids" }.addProperty("expires", System.currentTimeMillis() - 1000)
        val movies = elements.fetchPage("movies", null, false).data
        elements.fetchPage("kids", null, false)
        // movies has no expiry, so it stays; kids has expired.
        assertSame(movies, elements.getPage("movies", null))
        assertNull(elements.getPage("kids", null))
        // Two requests in total, one for each page, show that getPage never asks the backend.
        assertEquals(2, app.requestsTo("/elements/page/").size)
    }

    @Test
    fun theDeviceListIsReloadedForACommandAtMostOnceIn90Seconds() {
        app.login()
        val devices = AndroidIrisInterface.deviceRepository as DeviceService
        // The list that the log-in loads comes first, so that no other reload is under way.
        app.awaitTrue { devices.getDeviceList()?.devices != null }
        val before = app.requestsTo("/devices?").size
        assertNull(devices.retryCommand(null))
        assertNull(devices.retryCommand(null))
        // Two retries within 90 seconds trigger only one reload: before + 1.
        assertEquals(before + 1, app.requestsTo("/devices?").size)
    }
}
