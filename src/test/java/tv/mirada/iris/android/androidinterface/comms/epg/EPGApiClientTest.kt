/*
 * Reads one channel's guide for today through EPGApiClient from the StandIn rule's server. One
 * test checks event ids, content titles and how the events cover the day, and another checks that
 * an unknown channel gives a 404.
 */
package tv.mirada.iris.android.androidinterface.comms.epg

import backend.StandIn
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import retrofit2.HttpException
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl

/** A channel's guide of today read through the app's client from the stand-in. */
class EPGApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: EPGApiClient

    /**
     * The calendar is created when the test instance is built, in UTC, and is passed as the day to
     * fetch.
     */
    private val today = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

    @Before
    fun setUp() {
        client = EPGApiClient(backend.factory(EPGRetrofitService::class.java), null, null, Iso3CodeLanguageProviderImpl("eng"))
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
    }

    @Test
    fun todaysEventsCoverTheDayAndShowTheirContent() {
        val events = (client.getEvents("c2", today).data as EPGEventsGrid).events

        // Channel c2 has nine events, with ids e-c2-1 to e-c2-9 in order.
        assertEquals((1..9).map { "e-c2-$it" }, events.map { it.eventId })
        // subList(1, 4) takes the second, third and fourth events.
        assertEquals(listOf("Arrival", "The Storm", "Lights Out"), events.subList(1, 4).map { it.content!!.title })
        // The events do not overlap and leave no gap around the current time, so exactly one of
        // them is airing now.
        assertEquals(1, events.count { it.start <= Date() && Date() < it.end })
        // 24 × 3,600,000 = 86,400,000 ms, so the events span exactly one day from the first start
        // to the last end.
        assertEquals(24 * 3_600_000L, events.last().end.time - events.first().start.time)
    }

    @Test
    fun unknownChannelIsNotFound() {
        assertEquals(404, (client.getEvents("c9", today).error as HttpException).code())
    }
}
