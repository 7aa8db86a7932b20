/*
 * Checks two rules with no app or backend running: VouchersFragmentPresenter.isActive, judged
 * against a fixed moment, and the texts VoucherTimeHelper builds when a date or card is missing. A
 * plain Application runs the tests, so only a context for string resources is set up.
 */
package tv.mirada.iris.screens.settings.vouchers

import org.robolectric.RuntimeEnvironment
import android.content.Context
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.uiframework.utils.VoucherTimeHelper

/** The rules under the voucher list: which vouchers are still to use, and how their times read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VouchersFragmentPresenterTest {

    /**
     * A fixed instant, so that every expiry in these tests is placed relative to it and the real
     * clock is never read.
     */
    private val now = Date(1_700_000_000_000L)

    private fun voucher(expiry: Date?, redeemed: Date?) =
        Voucher("v", "1.00", 5, "p", "d", null, expiry, redeemed, 1)

    @Test
    fun onlyUnredeemedVouchersBeforeTheirExpiryAreActive() {
        // One second either side of now: no redemption and a later expiry is active, and a null
        // expiry counts as active. An earlier expiry is inactive, and any redemption date makes
        // the voucher inactive even before it expires.
        assertTrue(VouchersFragmentPresenter.isActive(voucher(Date(now.time + 1000), null), now))
        assertTrue(VouchersFragmentPresenter.isActive(voucher(null, null), now))
        assertFalse(VouchersFragmentPresenter.isActive(voucher(Date(now.time - 1000), null), now))
        assertFalse(VouchersFragmentPresenter.isActive(voucher(Date(now.time + 1000), now), now))
    }

    @Test
    fun aMissingDateOrCardReadsNotAvailable() {
        // The formatters take their words from string resources, so they need the Robolectric
        // application's context.
        val context = RuntimeEnvironment.getApplication() as Context
        assertEquals("Not available", VoucherTimeHelper.formatExpiryText(context, null))
        assertEquals("Not available", VoucherTimeHelper.formatUsedText(context, null, "123"))
        // A missing card does not blank the whole text: the date is still written, and only the
        // card bracket reads not available.
        assertTrue(VoucherTimeHelper.formatUsedText(context, now, null).endsWith("(card Not available)"))
        assertTrue(VoucherTimeHelper.formatExpiryText(context, now).startsWith("Expires on "))
    }
}
