/*
 * Fetches audience segments through SegmentationApiClient. The client sends the logged-in user's
 * session and, after onProfileChanged, the profile, and the server picks segments by both. Without
 * a login the server refuses the request.
 */
package tv.mirada.iris.android.androidinterface.comms.segmentation

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

/** The audience segments of the user and profile through the app's client against the stand-in. */
class SegmentationApiClientTest {

    @get:Rule
    val backend = StandIn()

    private fun client() = SegmentationApiClient(backend.factory(SegmentationRetrofitService::class.java),
        backend.platform.connectionSettings.baseUrl)

    @Test
    fun kidsProfileOfANorthernUserGetsItsSegments() {
        val client = client()
        client.onUserLoggedIn(User("ana", backend.sessionOf("u1")))
        // This builds the profile "p2", named "Kids", of type MINOR; the other arguments are fixed
        // values.
        client.onProfileChanged(Profile("p2", null, null, "Kids", "", Profile.Type.MINOR, 7, null, true, false, null,
            false, false, false, false, emptyList(), null))

        val data = client.fetchSegmentationData().data!!
        // The five values come from three maps and one field: the home page segment, the segments
        // for the "/epg" and "/vod" URIs, the "adsKey" variable and the echoed profile id.
        assertEquals(listOf("home-kids", "guide-north", "catalogue-kids", "kids", "p2"),
            listOf(data.segmentsForPageIds["home"], data.segmentsForUris["/epg"], data.segmentsForUris["/vod"],
                data.variables["adsKey"], data.profileId))
    }

    @Test
    fun withoutASessionNothingComes() {
        // The client has no user logged in, so no session is sent and the server answers 401.
        val result = client().fetchSegmentationData()

        assertEquals(listOf(401, SegmentationApiClient.SegmentationError.GENERIC_ERROR), listOf(result.httpCode, result.error))
    }
}
