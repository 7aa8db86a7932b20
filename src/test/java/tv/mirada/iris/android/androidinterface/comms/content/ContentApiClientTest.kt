/*
 * Builds ContentApiClient with an interceptor added to the factory first, so every request says
 * adult titles are not wanted. Setup adds the interceptor before the client is built, then sets
 * the base URL. One test looks up an episode by id and checks its fields, its deliveries and their
 * order. Another searches by credits and finds only the non-adult title. A third asks for the
 * details of an unknown series and gets ContentError.NOT_FOUND.
 */
package tv.mirada.iris.android.androidinterface.comms.content

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.comms.interceptors.TvInfoIncludeAdultInterceptor
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.PagedContentList
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PartitionProvider

/**
 * Contents looked up and searched through the app's client, for a user who may not see adult titles.
 * Robolectric: the client logs its failures through the app's Logger, which reads the process id.
 */
@RunWith(RobolectricTestRunner::class)
class ContentApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: ContentApiClient

    @Before
    fun setUp() {
        val factory = backend.factory(ContentsRetrofitService::class.java)
        // The lambda always answers false, so every request is sent as one from a user who may not
        // see adult titles.
        factory.appInterceptors.add(TvInfoIncludeAdultInterceptor { false })
        val partition = object : PartitionProvider {
            override fun getPartitionName(): String? = null
        }
        client = ContentApiClient(factory, backend.platform.connectionSettings, Iso3CodeLanguageProviderImpl("eng"), partition)
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
    }

    @Test
    fun episodeLookUpGivesItsVodAndBroadcasts() {
        // searchContent with only an id returns a single Content as data.
        val episode = client.searchContent("ep2", null, null, null).data as Content

        assertEquals(listOf("The Storm", Content.Type.EPISODE, 1, 2), listOf(episode.title, episode.type, episode.seasonNumber, episode.episodeNumber))
        // its two airings a day in the guide's seven days, by start
        assertEquals(listOf("VODProgramme") + List(14) { "Event" }, episode.deliveries.map { it.javaClass.simpleName })
        // Events are in start order: both of the first day's airings come before the pair with the
        // -1 suffix.
        assertEquals(listOf("e-c2-3", "e-c2-7", "e-c2-3-1", "e-c2-7-1"), episode.deliveries.filterIsInstance<Event>().take(4).map { it.id })
        // The VOD is the first delivery, and its playable URL is absolute, built from the server's
        // URL.
        assertEquals("${backend.server.url()}vod/ep2.mpd", ((episode.deliveries[0] as VODProgramme).playableList[0] as Playable).url)
    }

    @Test
    fun searchByCreditsLeavesOutAdultTitles() {
        // The credits query matches more than one title; the adult one is dropped because of the
        // interceptor.
        val found = client.getPagedContent("tom hart", DeliveryLimitParams.DEFAULT, "", null, "", "true").data as PagedContentList

        assertEquals(listOf("The Long Road"), found.list.map { (it as Content).title })
    }

    @Test
    fun seasonsOfUnknownSeriesAreNotFound() {
        // An unknown series id gives NOT_FOUND in error even though the episode id is known.
        assertEquals(ContentError.NOT_FOUND, client.getContentDetails("ep1", "ser9").error)
    }
}
