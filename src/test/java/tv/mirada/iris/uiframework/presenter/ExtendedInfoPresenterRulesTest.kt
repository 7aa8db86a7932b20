package tv.mirada.iris.uiframework.presenter

import android.view.View
import android.widget.TextView
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/**
 * The presenter's rules for a VOD's offer, through the details screen on the stand-in's data: a title
 * the user has rented shows the rental, one not rented offers its versions for rent, a rental asks for
 * the household PIN when the purchases ask for it, and an adult-rated title loads for a profile whose
 * rating allows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class ExtendedInfoPresenterRulesTest {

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

    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    @Test
    fun aRentedTitleShowsItsRentalAndNoRentOffer() {
        // Ben's rental of The Long Road runs until 2099.
        openSearchResult("ben", "road", "The Long Road")
        app.awaitTrue { app.texts().containsAll(listOf("Rented", "Watch")) && app.texts().any { it.startsWith("until ") } }
        assertFalse(app.texts().any { it.startsWith("Rent ") })
    }

    @Test
    fun aTitleNotRentedOffersItsVersionsForRentWithoutAVoucherPrice() {
        // Cleo has no purchase and no voucher of The Long Road.
        openSearchResult("cleo", "road", "The Long Road")
        // The stand-in's price is in hundredths (399), as the app reads it.
        app.awaitTrue { app.texts().containsAll(listOf("Version", "Watch", "Rent for $3.99")) }
        assertFalse(app.texts().contains("Rented") || app.texts().any { it.startsWith("Rent with voucher") })
    }

    @Test
    fun anAdultRatedTitleLoadsForAProfileWhoseRatingAllowsIt() {
        // Night Shift is rated 18, Ben's limit.
        openSearchResult("ben", "night", "Night Shift")
        app.awaitTrue { app.texts().containsAll(listOf("Night Shift", "A dark crime drama.")) }
    }

    @Test
    fun aRentalAsksForTheHouseholdPinWhenThePurchasesAskForItAndAWrongOneIsRefused() {
        // Ana's purchases ask for the household PIN (1234).
        openSearchResult("ana", "road", "The Long Road", "Ana")
        app.click("Rent for $3.99")
        app.enterPin("0000")
        app.awaitTrue { dialogText().contains("Wrong PIN or password") }
        ShadowDialog.getLatestDialog().dismiss()
        app.click("Rent for $3.99")
        app.enterPin("1234")
        // The right PIN reaches billing, which answers unpaid: the purchase is refused.
        app.awaitTrue { dialogText().contains("This content cannot be bought.") }
    }

    private fun dialogText(): String = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { app.texts(it.window!!.decorView).joinToString("\n") } ?: ""

    /** Types [pin] into the PIN popup once it shows and confirms it. */

    /** Logs in as [user] (picking [profile]), searches for [query] from the toolbar and opens the result titled [title]. */
    private fun openSearchResult(user: String, query: String, title: String, profile: String? = null) {
        app.logIn(user, user + "123")
        profile?.let { app.click(it) }
        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<View>(R.id.searchButton).performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.search_edit_text)?.isShown == true }
        app.activity.findViewById<TextView>(R.id.search_edit_text).text = query
        app.awaitTrue { app.cell(title) != null }
        app.cell(title)!!.performClick()
    }
}
