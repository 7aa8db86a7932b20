/*
 * Reads pages and component data through ElementsApiClient from the StandIn rule's server. One
 * test fetches the home page and checks the order of its components. It then follows a strip's
 * loadInfo link to get its cells and sends a matrix's link again with an extra genre filter.
 * Fetching a page also yields the links that later fetchLinkData calls use, so page data and link
 * data flow in that order.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import backend.StandIn
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.comms.FileDownloaderImpl
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMatrixComponent
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsStripComponent
import tv.mirada.iris.android.androidinterface.service.DefaultHttpLogger
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PartitionProvider
import unnamed.ModeProvider

/** The home page and its components' nodes read through the app's client from the stand-in. */
class ElementsApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: ElementsApiClient

    @Before
    fun setUp() {
        // The partition provider returns a null name, so no partition is used.
        val partition = object : PartitionProvider {
            override fun getPartitionName(): String? = null
        }
        // The constructor takes the arguments in position: device "phone", connection settings,
        // null, language "es", ModeProvider(1), an ISO-3 provider for "eng", the partition, a
        // logger and a downloader.
        client = ElementsApiClient(backend.factory(ElementsRetrofitService::class.java), "phone", backend.platform.connectionSettings,
            null, "es", ModeProvider(1), Iso3CodeLanguageProviderImpl("eng"), partition, DefaultHttpLogger(),
            FileDownloaderImpl(OkHttpClient.Builder()))
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
    }

    @Test
    fun homePageStripsAndFilteredMatrixPage() {
        // All arguments are null or false, which asks for the default (home) page.
        val page = client.fetchPageFromNetwork(null, null, null, false).data as ElementsPage

        // The indexes below rely on this order: index 1 is the "live" strip and index 4 is the
        // "catalogue" matrix.
        assertEquals(listOf("menu", "live", "movies", "ads", "catalogue", "banner"), page.components.map { it.id })
        val live = page.components[1] as ElementsStripComponent
        // The strip's loadInfo link is fetched as-is, and its cells come back in the order the
        // server lists them.
        val cells = (client.fetchLinkData(live.loadInfo!!).data as ElementsComponentData).cells
        assertEquals(listOf("One", "Two Series", "Sport Plus", "Cinema", "Late Night"), cells.map { it.title })
        val matrix = page.components[4] as ElementsMatrixComponent
        val link = matrix.loadInfo!!
        // The matrix link is rebuilt field by field so that only two things change: a "genre" to
        // "g1" pair is added to its params, and "1" takes the position right after the params.
        val movies = ElementsLink(link.pageId, link.componentId, link.population, link.url, link.personalised,
            link.requestMethod, link.params!! + ("genre" to "g1"), "1", link.imageType, link.hasOtherSources)
        val data = client.fetchLinkData(movies).data as ElementsComponentData
        // The matrix reports 4 nodes unfiltered, and the genre filter leaves 2.
        assertEquals(listOf(4, 2), listOf(matrix.nodesCount, data.nodesCount))
        assertEquals(listOf("Night Shift", "The Long Road"), data.cells.map { it.title })
    }

    @Test
    fun unknownPageIsAnHttpError() {
        // An unknown page id comes back as ElementsError.HttpError and keeps the HTTP status, 404.
        assertEquals(404, (client.fetchPageFromNetwork("nope", null, null, false).error as ElementsError.HttpError).status)
    }
}
