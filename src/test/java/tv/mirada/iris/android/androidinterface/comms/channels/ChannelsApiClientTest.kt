/*
 * Builds ChannelsApiClient from the backend rule's factory and settings, with a language provider
 * for "spa" and a partition provider that returns no name. The test reads the full line-up and
 * checks its names in the user's language and one stream URL. It also reads the operator's channel
 * lists and checks which channel ids each holds. An unknown bouquet comes back as a ChannelsError
 * rather than data.
 */
package tv.mirada.iris.android.androidinterface.comms.channels

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PartitionProvider
import tv.mirada.iris.domain.playable.GetMoreSuitablePlayableUseCaseImpl

/** The line-up and channel lists read through the app's client from the stand-in. */
class ChannelsApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: ChannelsApiClient

    @Before
    fun setUp() {
        val partition = object : PartitionProvider {
            // Returns no partition name.
            override fun getPartitionName(): String? = null
        }
        client = ChannelsApiClient(backend.factory(ChannelsRetrofitService::class.java), backend.platform.connectionSettings,
            Iso3CodeLanguageProviderImpl("spa"), GetMoreSuitablePlayableUseCaseImpl(), partition)
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
    }

    @Test
    fun lineUpInTheUserLanguageAndOperatorLists() {
        val channels = client.fetchAllChannels(null, null).data!!.channels

        assertEquals(listOf("Uno", "Dos Series", "Deporte Plus", "Cine", "Noche"), channels.map { it.name })
        // The third channel's URL is absolute: the server's URL followed by the stream path.
        assertEquals("${backend.server.url()}streams/c3.m3u8", channels[2].playable.url)
        val lists = client.fetchChannelLists("type", "filter", null).data!!.getLists(false)
        // getLists(false) yields a single list, fav, holding channels c1 and c2.
        assertEquals(mapOf("fav" to listOf("c1", "c2")), lists.mapValues { it.value.channelIds })
    }

    @Test
    fun unknownBouquetIsNotFound() {
        // Unlike the bookmark client, a missing item comes back as an enum value in error, not as
        // an HTTP exception.
        assertEquals(ChannelsError.NOT_FOUND, client.fetchBouquetChannelLists("b9", "1").error)
    }
}
