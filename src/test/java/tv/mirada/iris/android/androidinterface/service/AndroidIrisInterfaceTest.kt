/*
 * Boots the platform with startPlatform, then, under Robolectric and the RunningApp rule, checks
 * that AndroidIrisInterface's services work against the data in app.backend. startPlatform reads
 * configuration switches and connection settings from the app's resources and sets up the logger's
 * Room store. It then fills the AndroidIrisInterface fields with fixed local implementations and
 * calls initialize last. Most tests log in through the rule and poll with awaitTrue until a
 * service's background load shows up. They then compare what the service holds with what
 * app.backend.data holds. All shared state lives in the AndroidIrisInterface and AppConfig
 * singletons.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventConverter
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.model.FilteredContentParams
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.comms.recordings.TvRecord
import java.util.TimeZone
import java.util.Calendar
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import java.io.ByteArrayOutputStream
import java.util.Properties
import java.util.concurrent.FutureTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.iris.logger.Logger
import tv.iris.logger.LogsCache
import tv.iris.logger.dataaccess.CacheLogDataAccess
import tv.iris.logger.dataaccess.SondaRequestDataAccess
import tv.iris.logger.db.LoggerDatabase
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.IrisDefaultConfiguration
import tv.mirada.iris.android.androidinterface.model.IrisPlatformConfigurationKey
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager
import tv.mirada.iris.android.utilities.SystemCurrentTime
import tv.mirada.iris.android.utilities.devicetype.DeviceInfoProviderDefault
import tv.mirada.iris.android.utilities.devicetype.DevicePropertiesDefault
import tv.mirada.iris.database.IrisDatabase
import tv.mirada.iris.domain.ElementsDefaultHomeProvider
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.utils.ResourcesJsonParentalRatingsListProvider
import unnamed.DefaultInitialOliProvider
import unnamed.TaskExecutor

/**
 * What the program's start does before and when it calls AndroidIrisInterface.initialize: the
 * platform from the app's resources (its base URL replaced by [baseUrl]), the logger's stores, and
 * the fields that initialize reads. Returns the logger's database.
 */
fun startPlatform(app: Application, baseUrl: String): LoggerDatabase {
    val res = app.resources
    // AppConfig is filled first because the lines below read its preferencesManager, appBrand and
    // deviceClass back from it.
    AppConfig.context = app
    AppConfig.preferencesManager = MemoryCachedPreferencesManager(app)
    AppConfig.appBrand = res.getString(R.string.brand_name)
    AppConfig.appRegion = res.getString(R.string.app_region)
    // The platform switches, each read from the resource named by its key.
    val configuration = IrisDefaultConfiguration(IrisPlatformConfigurationKey.values().associateWith { key ->
        val type = listOf("bool", "integer", "string").first { res.getIdentifier(key.key, it, app.packageName) != 0 }
        // The type is the first of bool, integer or string for which getIdentifier returns a
        // non-zero id. A key that has only an integer resource is therefore read with getInteger.
        // A key with no resource at all makes first throw NoSuchElementException, which stops the
        // start.
        val id = res.getIdentifier(key.key, type, app.packageName)
        when (type) { "bool" -> res.getBoolean(id); "integer" -> res.getInteger(id); else -> res.getString(id) }
    })
    // The raw platform properties are loaded, their baseUrl is overridden with the argument, and
    // they are written back out to bytes, because createPlatform takes the settings as an
    // InputStream. store adds a header comment line, which a later load skips.
    val settings = Properties().apply { res.openRawResource(R.raw.platform).use { load(it) } }
    settings.setProperty("baseUrl", baseUrl)
    val settingsStream = ByteArrayOutputStream().also { settings.store(it, null) }.toByteArray().inputStream()
    val platform = AppConfig.createPlatform(configuration, AppConfig.appBrand, "1;Main", settingsStream)
    AppConfig.platforms = arrayListOf(platform)
    // The provider is built once from the raw JSON and shared: AppConfig keeps it, and
    // AndroidIrisInterface is given the same instance further down.
    AppConfig.parentalRatingsListProvider = ResourcesJsonParentalRatingsListProvider().apply {
        init(platform, res.openRawResource(R.raw.parental_ratings).bufferedReader().readText())
    }

    // The logger's Room database is returned so that tests can read back what the logger wrote.
    val loggerDatabase = Room.databaseBuilder(app, LoggerDatabase::class.java, "logger.db").build()
    Logger.cacheLogDataAccess = CacheLogDataAccess(loggerDatabase, LogsCache(1000000))
    Logger.sondaRequestDataAccess = SondaRequestDataAccess()

    // apply assigns every field below on the AndroidIrisInterface object itself, and initialize is
    // the last call so that it sees all of them in place.
    AndroidIrisInterface.apply {
        application = app
        irisPlatform = platform
        hardwareId = "hw-test"
        deviceClass = AppConfig.deviceClass.name
        deviceInfoProvider = DeviceInfoProviderDefault(DevicePropertiesDefault(), AppConfig.deviceClass.name)
        parentalRatingListProvider = AppConfig.parentalRatingsListProvider
        preferencesManager = AppConfig.preferencesManager
        clock = SystemCurrentTime(0)
        irisConfiguration = configuration
        compatibilityDeviceType = CompatibilityRepository.CompatibilityDeviceType.HANDHELD
        profilesEnabled = true
        wishlistEnabled = true
        irisDatabase = Room.databaseBuilder(app, IrisDatabase::class.java, "iris.db").build()
        // Work is posted to a Handler on the main looper. post unwraps the runnable with !!, so a
        // null runnable throws NullPointerException. removeAllCallbacks clears every pending
        // message by passing a null token.
        uiPublisher = object : UIPublisher {
            val handler = Handler(Looper.getMainLooper())
            override fun postDelayed(runnable: Runnable, delayMillis: Long) { handler.postDelayed(runnable, delayMillis) }
            override fun post(runnable: Runnable?) { handler.post(runnable!!) }
            override fun removeAllCallbacks() = handler.removeCallbacksAndMessages(null)
        }
        // Always reports a connected Wi-Fi interface and ignores listeners, so no connectivity
        // change ever reaches the services.
        networkMonitor = object : NetworkMonitor {
            override fun isConnected() = true
            override fun getInterfaceType() = NetworkMonitor.InterfaceType.TYPE_WIFI
            override fun addListener(listener: NetworkMonitor.Listener) = Unit
        }
        // The region is looked up again on every call, so it is null until userService exists and
        // has a current user.
        channelDataSource = SdpChannelDataSource(SdpChannelDataSource.OperatorServiceListType.OPERATOR_TIER, TaskExecutor(),
            object : RegionProvider { override fun getRegion() = userService?.currentUser?.region }, DefaultInitialOliProvider())
        // Returns the same empty home page and menu component data on every call.
        elementsDefaultHomeProvider = object : ElementsDefaultHomeProvider {
            override fun getPage() = ElementsPage("home", "home", "Home", emptyList(), null)
            override fun getComponentData() = ElementsComponentData("menu", "home", null, emptyList(), null, null,
                emptyList(), emptyList(), 0, 0, emptyList(), null, null, null)
        }
        // subscribe and unsubscribe report success at once by calling back with null. The session
        // flag is the only state kept here: setHasSession stores it and hasSession returns it.
        asyncDataSource = object : IrisNotificationsRepository.AsyncDataSource {
            private var session = false
            override fun setNotificationsService(notificationsService: IrisNotificationsService) = Unit
            override fun subscribe(topic: String, f: (Exception?) -> Unit) = f(null)
            override fun unsubscribe(topic: String, f: (Exception?) -> Unit) = f(null)
            override fun enable(enabled: Boolean) = Unit
            override fun requiresExternalToken() = false
            override fun setHasSession(hasSession: Boolean) { session = hasSession }
            override fun hasSession() = session
            override fun isAsyncDataPreloadExecuted() = true
            override fun updateTopics(topics: List<String>) = Unit
            override fun onUserLoggedIn(user: User?) = Unit
            override fun onProfileChanged(profile: Profile?) = Unit
            override fun onUserSessionRemoved() = Unit
        }
        initialize(arrayListOf())
    }
    return loggerDatabase
}

/**
 * The RunningApp rule supplies login, awaitTrue, the backend data and the logger database that
 * these tests use.
 */
@RunWith(RobolectricTestRunner::class)
class AndroidIrisInterfaceTest {

    @get:Rule
    val app = RunningApp()

    @Test
    fun servicesAreRegisteredAndAUserLogsInAndOut() {
        // single() fails the test unless exactly one SessionService is registered.
        val session = AndroidIrisInterface.services.filterIsInstance<SessionService>().single()
        assertNotNull(session.apiClient.retrofitService)
        val users = AndroidIrisInterface.userService!!
        app.login()
        val token = users.currentUser!!.sessionToken
        // The logged-in user's session token must key an entry under the backend's sessions whose
        // userId is u1.
        assertEquals("u1", app.backend.data.getAsJsonObject("sessions").getAsJsonObject(token)["userId"].asString)
        users.logout()
        assertFalse(users.isLoggedIn())
    }

    @Test
    fun channelsAndGenresLoadAfterLogin() {
        app.login()
        // Channels load in the background after login, so the test waits for a non-empty list
        // before it compares ids in list order.
        app.awaitTrue { AndroidIrisInterface.channelService!!.getCurrentChannelList().channels.orEmpty().isNotEmpty() }
        // c5 is an adult channel, which the platform's adult content filter leaves out.
        assertEquals(listOf("c1", "c2", "c3", "c4"), AndroidIrisInterface.channelService!!.getCurrentChannelList().channels.map { it.id })
        // genreList stays null until the load arrives, and the names are compared as a set, so the
        // order of genres does not matter.
        app.awaitTrue { AndroidIrisInterface.genreService!!.genreList != null }
        assertEquals(setOf("Movies", "Sport", "News", "Kids"), AndroidIrisInterface.genreService!!.genreList.genres.map { it.name }.toSet())
    }

    @Test
    fun deviceListLoadsAfterLogin() {
        app.login()
        val devices = AndroidIrisInterface.deviceRepository as DeviceService
        // Until the load finishes, getDeviceList can return null or carry null devices.
        app.awaitTrue { devices.getDeviceList()?.devices != null }
        assertEquals(listOf("d1", "d2", "d3"), devices.getDeviceList()!!.devices.map { it.id })
    }

    @Test
    fun aPurchaseStaysUnpaid() {
        app.login()
        val purchases = AndroidIrisInterface.purchaseService as PurchaseService
        // Only productId is set on the Product. The purchase call must return false and leave
        // getProductPurchase with nothing for it.
        val rental = Product().apply { productId = "prod-vod1" }
        assertFalse(purchases.purchaseProduct(rental, "", false))
        assertNull(purchases.getProductPurchase(rental))
    }

    @Test
    fun errorMessagesLoad() {
        app.login()
        val messages = AndroidIrisInterface.errorMessagesService!!
        // The messages load in the background, so awaitTrue for the ENG text of LOGIN_FAILED is
        // the whole check.
        app.awaitTrue { messages.getMessage("LOGIN_FAILED", "ENG") == "Wrong user name or password" }
    }

    @Test
    fun logLinesReachTheStore() {
        app.login()
        Logger.info("AndroidIrisInterfaceTest", "hello")
        // The logger writes on its own thread, so the database is read there, after the write.
        val stored = FutureTask { app.logs.logDao().getAll() }.also { Logger.executor.execute(it) }.get()
        assertTrue(stored.any { it.message == "hello" })
        // Logger.cacheLogDataAccess, set in startPlatform, must also return the line.
        assertTrue(Logger.cacheLogDataAccess.getAll().any { it.message == "hello" })
    }

    /** Today's guide of channel c1, a UTC day, as the event service reads it. */
    private fun guideOfC1(): EPGEventsGrid {
        // A UTC Calendar for the current moment picks the day. The result's data is cast to
        // EPGEventsGrid, and the cast throws ClassCastException if the data is of any other type.
        val today = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        return AndroidIrisInterface.eventService!!.getEvents("c1", today).data as EPGEventsGrid
    }

    @Test
    fun aDayOfTheGuideLoads() {
        // This test does not log in, so the guide is read without a user.
        val events = guideOfC1().events
        // Seven events, e-c1-1 to e-c1-7, are expected in this order.
        assertEquals((1..7).map { "e-c1-$it" }, events.map { it.eventId })
        assertEquals("Night Mix", events.first().content!!.title)
        // The events follow each other through the whole day.
        assertEquals(events.drop(1).map { it.start }, events.dropLast(1).map { it.end })
        // 86_400_000 ms is 24 hours, so the span from the first start to the last end is exactly
        // one day.
        assertEquals(86_400_000L, events.last().end.time - events.first().start.time)
    }

    @Test
    fun aSeriesLoadsWithItsEpisodes() {
        app.login()
        // The list for ser1 holds its season sea1 followed by the episodes ep1 to ep3. The second
        // entry, ep1, is titled Arrival.
        val series = AndroidIrisInterface.contentService!!.fetchContentList(FilteredContentParams().apply { contentId = "ser1" })!!
        assertEquals(listOf("sea1", "ep1", "ep2", "ep3"), series.list.map { it.id })
        assertEquals("Arrival", series.list[1].title)
    }

    @Test
    fun aBookmarkIsSavedReadBackAndDeleted() {
        app.login()
        val bookmarks = AndroidIrisInterface.bookmarkService as BookmarkService
        // saveBookmark returns the new id, and !! fails the test if that id is null. Position 600
        // must come back through fetchBookmarks.
        val id = bookmarks.saveBookmark(Bookmark(contentId = "vod1").apply { position = 600 }, SessionSettings())!!
        assertEquals(600, bookmarks.fetchBookmarks(null, null, null, null, null).single { it.id == id }.getPosition())
        assertEquals(listOf(id), bookmarks.getBookmarksForContent("vod1").map { it.id })
        // The bookmark must also sit in the serializer's OfflineBookmarks store, which the service
        // keeps locally.
        assertEquals(listOf(id), bookmarks.serializer.load(BookmarkService.OfflineBookmarks)!!.filter { it.contentId == "vod1" }.map { it.id })
        // removeBookmark deletes it on the server (DataSource.deleteBookmarkById) and from the stored list.
        bookmarks.removeBookmark(bookmarks.fetchBookmarks(null, null, null, null, null).single { it.id == id })
        assertTrue(bookmarks.fetchBookmarks(null, null, null, null, null).none { it.id == id })
        // Besides the client's list, the backend's bookmarks array must hold no vod1 entry for u1.
        assertFalse(app.backend.data.getAsJsonArray("bookmarks").any { it.asJsonObject["contentId"].asString == "vod1" && it.asJsonObject["userId"].asString == "u1" })
    }

    @Test
    fun aRecordingIsScheduledAndCancelled() {
        app.login()
        val recordings = AndroidIrisInterface.recordingService as RecordingService
        // The day's last event of c1 ends at midnight, so it is never over.
        val lateFilm = EPGEventConverter.convert(guideOfC1().events.last())
        // The recording is scheduled for the hardwareId that startPlatform set, hw-test.
        val scheduled = recordings.scheduleRecordingForEvent(lateFilm, AndroidIrisInterface.hardwareId!!)
        assertNull(scheduled.error)
        // Only u1's items that carry an eventId are counted, so other entries in the backend's
        // recordings do not affect the check.
        val stored = app.backend.data.getAsJsonObject("recordings").getAsJsonArray("items").map { it.asJsonObject }.filter { it["owner"].asString == "u1" && it.has("eventId") }
        assertEquals(listOf("e-c1-7"), stored.map { it["eventId"].asString })
        val record = scheduled.data as TvRecord
        // The recording passed to cancel carries the backend record's id and lastModified, along
        // with the event and the device.
        val recording = EventScheduledRecording().apply {
            event = lateFilm
            id = record.id
            lastModified = record.lastModified
            deviceId = AndroidIrisInterface.hardwareId!!
        }
        assertNull(recordings.cancelScheduledRecording(recording).error)
        assertTrue(app.backend.data.getAsJsonObject("recordings").getAsJsonArray("items").none { it.asJsonObject["owner"].asString == "u1" && it.asJsonObject.has("eventId") })
    }
}
