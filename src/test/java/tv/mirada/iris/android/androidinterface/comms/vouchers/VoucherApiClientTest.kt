/*
 * Redeems voucher codes through VoucherApiClient as user u1 and then lists the account's vouchers.
 * A successful redemption leaves the result's error null, and the redeemed voucher then appears in
 * the list.
 */
package tv.mirada.iris.android.androidinterface.comms.vouchers

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl

/** Voucher codes redeemed into the account against the stand-in. */
class VoucherApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: VoucherApiClient

    @Before
    fun setUp() {
        client = VoucherApiClient(Iso3CodeLanguageProviderImpl("eng"), backend.factory(VouchersRetrofitService::class.java))
        client.setBaseUrl(backend.server.url())
        client.onUserLoggedIn(User("ana", backend.sessionOf("u1")))
    }

    @Test
    fun redeemedCodeBecomesAnActiveVoucher() {
        // A successful redemption is checked only by a null error.
        assertEquals(null, client.redeemVoucher("WELCOME10").error)

        // Redeeming "WELCOME10" gives a voucher for prod-vod1.
        assertEquals(listOf("prod-vod1"), client.fetchVouchers().data!!.map { it.productId })
    }

    @Test
    fun unknownCodeIsRefused() {
        val result = client.redeemVoucher("NOSUCHCODE")

        // An unknown code gets HTTP 404 and GENERIC_ERROR.
        assertEquals(listOf(404, VouchersError.GENERIC_ERROR), listOf(result.httpCode, result.error))
    }
}
