/*
 * Runs the whole app under Robolectric against a backend server that the companion starts once for
 * the class and stops after the last test, while each test drives its own AppDriver and stops it
 * afterwards. Both tests log in as the same user and reach the vouchers page through openVouchers.
 * The first reads the list and one voucher's detail dialog. The second redeems codes straight
 * through the vouchers repository before opening the list, so the list it reads already holds the
 * redeemed voucher.
 */
package tv.mirada.iris.screens.settings.fragments

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.VouchersRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/** The vouchers page of the settings, from the start: log in, open the settings, then My vouchers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class VouchersTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own driver.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    private fun openVouchers() {
        app.awaitTrue { app.activity.findViewById<android.view.View>(R.id.settingsButton) != null }
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        // The next step reaches mainSettingsFragment through this fragment, so the test waits
        // until it is resumed and not merely added.
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
        // The row may lie below the screen's end.
        (app.fragments().first { it is SettingsFragment } as SettingsFragment)
            .mainSettingsFragment.scrollToPreference("myVouchersPreference")
        // The click finds the row by its visible text, which is why the scroll above has to come
        // first.
        app.click("My vouchers")
    }

    @Test
    fun theVoucherListShowsTheAccountsVouchersWithTheirExpiry() {
        app.logIn("ben", "ben123")
        openVouchers()
        app.awaitTrue { app.texts().contains("5% off a spring rental") }
        // Only the prefix is checked, because the date after it comes from the voucher's data.
        assertTrue(app.texts().any { it.startsWith("Expires on ") })
        // A tap on the voucher shows its details.
        app.click("5% off a spring rental")
        app.awaitTrue { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog's texts are read from its own window; they are joined so that the assertion
        // below can print everything the dialog showed when it fails.
        val details = app.texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")
        assertTrue(details, details.contains("Price: $3.79") && details.contains("Discount: 5%"))
    }

    @Test
    fun aRedeemedCodeJoinsTheListAndAnUnknownCodeIsRefused() {
        app.logIn("ben", "ben123")
        app.awaitTrue { AndroidIrisInterface.userService?.isLoggedIn() == true }
        val vouchers = AndroidIrisInterface.vouchersService as VouchersRepository
        // Both redemptions go straight to the repository: an unknown code must return an error,
        // and a known code must return none.
        assertNotNull(vouchers.redeemVoucher("NOSUCHCODE").error)
        assertNull(vouchers.redeemVoucher("WELCOME10").error)
        openVouchers()
        app.awaitTrue { app.texts().containsAll(listOf("5% off a spring rental", "10% off a rental")) }
        // Two expiry lines are expected: one for the voucher already on the account and one for
        // the code redeemed above.
        assertEquals(2, app.texts().count { it.startsWith("Expires on ") })
    }
}
