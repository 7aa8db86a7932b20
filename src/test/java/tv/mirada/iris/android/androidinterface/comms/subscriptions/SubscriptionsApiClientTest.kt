/*
 * Lists and requests subscription upgrades through SubscriptionsApiClient against the StandIn
 * rule's server, where billing refuses payment. The upgrade test calls the Retrofit service
 * directly with the client's headers and identityToken, then passes the raw response to
 * parseUpgrade. This splits sending the request from reading the answer.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl

/** Subscription upgrades against the stand-in, where billing answers unpaid. */
class SubscriptionsApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: SubscriptionsApiClient

    @Before
    fun setUp() {
        client = SubscriptionsApiClient(Iso3CodeLanguageProviderImpl("eng"), backend.factory(SubscriptionsRetrofitService::class.java))
        client.setBaseUrl(backend.server.url())
        client.onUserLoggedIn(User("ana", backend.sessionOf("u1")))
    }

    @Test
    fun upgradesOfAChannelListThePackagesCarryingIt() {
        // Upgrades are asked for channel c3 under BROADCAST, with null as the middle argument.
        val types = client.listUpgrades("c3", null, SubscriptionType.BROADCAST).data!!

        val pack = types.single().packages.single()
        // The single package is pkg-premium, with a price of 999.0.
        assertEquals(listOf("pkg-premium", 999.0), listOf(pack.name, pack.price))
        // The package carries both c3 and c4, so its services list them in that order.
        assertEquals(listOf("c3", "c4"), pack.services.map { it.name })
    }

    @Test
    fun upgradeIsRefusedAsUnpaid() {
        // The client's own headers and identity token are used, with language "ENG", the package
        // id and no extra parameters.
        val response = client.retrofitService.requestUpgrade(client.headers, client.identityToken, "ENG", "pkg-premium", emptyMap())
            .execute()

        // The refusal is read as the INSUFFICIENT_CREDIT error type.
        assertEquals(SubscriptionsError.Type.INSUFFICIENT_CREDIT, client.parseUpgrade(response).error!!.type)
    }
}
