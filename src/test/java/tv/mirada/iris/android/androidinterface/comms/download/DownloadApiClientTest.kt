/*
 * Drives DownloadApiClient against the StandIn rule's server through a full download cycle:
 * register a download, pause it, delete it, and then see it gone. Setup must set the base URL and
 * log a user in before any call, because every request uses both. A second test shows that content
 * the user has not bought is refused.
 */
package tv.mirada.iris.android.androidinterface.comms.download

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.comms.FileDownloaderImpl
import tv.mirada.iris.android.androidinterface.comms.streamlocators.PlayableUrlAndLicenseDto
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/** Downloads registered, paused and cancelled through the app's client against the stand-in. */
class DownloadApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: DownloadApiClient

    @Before
    fun setUp() {
        // The file downloader gets a builder taken from RetrofitServiceFactory.baseClient with
        // newBuilder, so it starts from the shared client's settings.
        client = DownloadApiClient(backend.factory(DownloadRetrofitService::class.java),
            FileDownloaderImpl(RetrofitServiceFactory.baseClient.newBuilder()))
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
        // The session comes from backend.sessionOf("u1"), so requests are sent as user u1.
        client.onUserLoggedIn(User("ana", backend.sessionOf("u1")))
    }

    @Test
    fun registeredDownloadCanBePausedAndCancelled() {
        // The arguments are content vod2, "p1", "DASH" and "HD", with the rest null. A successful
        // result's data is cast to PlayableUrlAndLicenseDto.
        val registered = client.fetchRemoteWithOptions("vod2", "p1", null, "DASH", null, "HD", null, null).data as PlayableUrlAndLicenseDto
        val video = registered.videos!!.single()
        // The media URL is the server's own URL followed by media/vod2.wav, so the test can check
        // it exactly.
        assertEquals("${backend.server.url()}media/vod2.wav", video.url)

        assertEquals(true, client.pauseDownload(video.locator!!).data)
        assertEquals(true, client.deleteRemoteDownload(video.locator!!).data)
        // The same locator is paused once more after deletion, and now it fails with
        // GENERIC_ERROR.
        assertEquals(DownloadError.GENERIC_ERROR, client.pauseDownload(video.locator!!).error)
    }

    @Test
    fun unboughtRentalCannotBeDownloaded() {
        // The same call for vod1 returns an error and no data.
        assertEquals(DownloadError.GENERIC_ERROR, client.fetchRemoteWithOptions("vod1", "p1", null, "DASH", null, "HD", null, null).error)
    }
}
