/*
 * Locates a channel stream through StreamLocatorsApiClient and then downloads the located URL with
 * a plain OkHttp client to check the bytes. Stream URLs are built from the server's address as
 * streams/<id>.m3u8. Channels outside user u1's packages are refused.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import backend.StandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.PlayableAndLicenseData
import tv.mirada.iris.android.androidinterface.model.User

/** A channel's stream located through the app's client, and its media fetched from the stand-in. */
class StreamLocatorsApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: StreamLocatorsApiClient

    @Before
    fun setUp() {
        client = StreamLocatorsApiClient(backend.factory(StreamLocatorsRetrofitService::class.java))
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
        client.onUserLoggedIn(User("ana", backend.sessionOf("u1")))
    }

    /**
     * The arguments are "WV", null, "HLS" and null, followed by the channel's .m3u8 URL on the
     * server.
     */
    private fun channel(id: String) =
        client.getStreamingPlayable("WV", null, "HLS", null, "${backend.server.url()}streams/$id.m3u8")

    @Test
    fun locatedStreamIsServedMedia() {
        val video = (channel("c1").data as PlayableAndLicenseData).playables.single()

        // The media is fetched with a new OkHttpClient that has no session or interceptors, so
        // this URL works without authentication.
        val media = OkHttpClient().newCall(Request.Builder().url(video.videoLicense.url).build()).execute().body!!.bytes()
        // A WAV file starts with "RIFF" at bytes 0 to 3 and has "WAVE" at bytes 8 to 11.
        assertEquals(listOf("RIFF", "WAVE"), listOf(String(media, 0, 4), String(media, 8, 4)))
    }

    @Test
    fun channelOutsideTheUsersPackagesIsForbidden() {
        // Channel c3 is outside user u1's packages, so locating it gives FORBIDDEN.
        assertEquals(StreamLocatorError.FORBIDDEN, channel("c3").error)
    }
}
