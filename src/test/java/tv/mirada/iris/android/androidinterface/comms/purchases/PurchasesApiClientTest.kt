/*
 * Lists and creates purchases through PurchasesApiClient against the StandIn rule's server. In
 * this setup billing always refuses payment, so creating a purchase fails. Setup gets a session
 * token for user u1, and each call takes that token directly.
 */
package tv.mirada.iris.android.androidinterface.comms.purchases

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import unnamed.ModeProvider

/** Purchases against the stand-in, where billing answers unpaid. */
class PurchasesApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: PurchasesApiClient
    private lateinit var token: String

    @Before
    fun setUp() {
        client = PurchasesApiClient(backend.factory(PurchasesRetrofitService::class.java), backend.platform.connectionSettings,
            Iso3CodeLanguageProviderImpl("eng"), ModeProvider(0))
        // The base URL is the server's root URL, unlike some other tests, which use the platform's
        // baseUrl.
        client.setBaseUrl(backend.server.url())
        token = backend.sessionOf("u1")
    }

    @Test
    fun historicPurchasesAreListedOnlyWhenAskedFor() {
        // The two calls differ only in includeHistoricPurchases.
        val current = client.fetchPurchases(token, includeGroupPurchases = false, includeHistoricPurchases = false)
        val all = client.fetchPurchases(token, includeGroupPurchases = false, includeHistoricPurchases = true)

        assertEquals(listOf("prod-ep1"), current.data!!.purchases!!.map { it.productId })
        // prod-vod1 is listed only when historic purchases are included.
        assertEquals(listOf("prod-ep1", "prod-vod1"), all.data!!.purchases!!.map { it.productId })
    }

    @Test
    fun purchaseIsRefusedAsUnpaid() {
        // The arguments are the product "prod-vod1", "store" and a null last argument.
        val result = client.createPurchase(token, "prod-vod1", "store", null)

        // The refusal comes back as HTTP 402, GENERIC_ERROR and no data.
        assertEquals(listOf(402, PurchaseError.GENERIC_ERROR, null), listOf(result.httpCode, result.error, result.data))
    }
}
