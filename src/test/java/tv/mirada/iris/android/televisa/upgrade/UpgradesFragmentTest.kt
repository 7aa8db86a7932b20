/*
 * Logs a test account in against a backend started once per class, opens Subscriptions from the
 * menu, and checks the upgrades grid: its sequence of row types, and a package's details screen
 * with its channel list. The details screen's subscribe button leads to a dialog, found as
 * Robolectric's latest dialog, that shows the billing refusal. Each test gets its own AppDriver,
 * which stopApp stops afterwards.
 */
package tv.mirada.iris.android.televisa.upgrade

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.operatorpackage.OperatorPackageFragment

/**
 * The subscriptions from the start: the menu's Subscriptions entry lists the upgrades offered; a
 * package opens with its channels, and subscribing to it meets billing, which answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class UpgradesFragmentTest {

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

    /**
     * Returns the grid only after both section titles are drawn, so its adapter is already filled.
     */
    private fun openUpgrades(): RecyclerView {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("Kids") }
        app.click("Subscriptions")
        app.awaitTrue { app.texts().containsAll(listOf("Packages", "Add-ons")) }
        return app.activity.findViewById(R.id.gridViewUpgrades)
    }

    @Test
    fun theUpgradesOfferedAreListedTiersThenAddOns() {
        val grid = openUpgrades()
        // A title, the tier Basic, a title, the add-ons Premium, Downloads and Downloads Family.
        assertEquals(listOf(0, 1, 0, 1, 1, 1), (0 until grid.adapter!!.itemCount).map { grid.adapter!!.getItemViewType(it) })
        // At least one text offers to subscribe, with a price or term after the prefix.
        assertTrue(app.texts().any { it.startsWith("Subscribe for ") })
    }

    @Test
    fun aPackageOpensWithItsChannelsAndItsUpgradeMeetsUnpaidBilling() {
        val grid = openUpgrades()
        // Adapter position 1 is the Basic tier, because position 0 is a section title (view type 0
        // above); its cell_button opens the package.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cell_button).performClick()
        // Waits until the package screen is resumed, not merely added.
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is OperatorPackageFragment && it.isResumed } }
        app.awaitTrue { app.texts().containsAll(listOf("Basic", "3 channels")) }
        // The adapter's item count matches the "3 channels" text.
        assertEquals(3, app.activity.findViewById<RecyclerView>(R.id.channelsRecyclerView).adapter!!.itemCount)

        app.activity.findViewById<View>(R.id.subscribeButton).performClick()
        // Waits for the dialog that subscribing opens before its texts are read.
        app.awaitTrue { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialogTexts = app.texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")
        // ben's purchases ask for no PIN; billing refuses the payment (the insufficient-credit code).
        assertTrue(dialogTexts, dialogTexts.contains("The payment was refused.") && dialogTexts.contains("(s-1474)"))
    }
}
