package tv.mirada.iris.android.televisa.popup

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment
import tv.mirada.iris.screens.operatorpackage.OperatorPackageFragment

/**
 * Subscribing to download, from the start: a title that downloads only once it is subscribed or
 * rented asks which; subscribing lists the download packages, and the one chosen goes as an upgrade
 * does (its screen, the PIN, then billing, which refuses the payment).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class SubscriptionListDialogTest {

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
    fun subscribingToDownloadListsTheDownloadPackagesAndTheOneChosenMeetsUnpaidBilling() {
        // Ana may download and subscribe from the app; Little Explorers is sold by a service she lacks.
        app.logIn("ana", "ana123")
        app.click("Ana")
        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<View>(R.id.searchButton).performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.search_edit_text)?.isShown == true }
        app.activity.findViewById<TextView>(R.id.search_edit_text).text = "little"
        app.awaitTrue { app.cell("Little Explorers") != null }
        app.cell("Little Explorers")!!.performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.downloadButton)?.isShown == true }
        app.activity.findViewById<View>(R.id.downloadButton).performClick()

        app.awaitTrue { shown()?.findViewById<View>(R.id.rentButton) != null }
        shown()!!.findViewById<View>(R.id.subscribeButton).performClick()
        // Downloads are not part of her subscription: subscribe to a package that has them.
        app.awaitTrue { (shown() as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE) != null }
        (shown() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val list = { listDialog()?.dialog?.findViewById<RecyclerView>(R.id.multi_line_popup_main_view) }
        app.awaitTrue { list()?.adapter?.itemCount == 3 && list()!!.findViewHolderForAdapterPosition(2) != null }
        assertEquals(listOf("Add-ons", "Downloads", "Downloads Family"), (0 until 3).map {
            list()!!.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(
                if (it == 0) R.id.other_showings_group_header_title else R.id.popup_element_title).text.toString()
        })
        list()!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is OperatorPackageFragment && it.isResumed } }
        app.activity.findViewById<View>(R.id.subscribeButton).performClick()
        // Her purchases ask for the PIN; billing then refuses the payment.
        app.awaitTrue { shown()?.findViewById<EditText>(R.id.pinInput) != null }
        shown()!!.findViewById<EditText>(R.id.pinInput).setText("1234")
        (shown() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.awaitTrue { shown()?.let { app.texts(it.window!!.decorView).joinToString() }.orEmpty().contains("The payment was refused.") }
    }

    private fun shown(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun listDialog(): SubscriptionListDialog? = app.activity.supportFragmentManager.fragments
        .filterIsInstance<ExtendedInfoFragment>().firstOrNull()?.childFragmentManager?.fragments
        ?.filterIsInstance<SubscriptionListDialog>()?.firstOrNull()
}
