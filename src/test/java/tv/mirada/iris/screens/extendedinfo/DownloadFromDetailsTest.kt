package tv.mirada.iris.screens.extendedinfo

import android.Manifest
import android.content.DialogInterface
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.AppDriver

/**
 * Downloads from a title's details: the Download button shows for a user with the download feature
 * on a title with a product on offer, and a download started there is registered with the platform,
 * stored on the device with that product, reaches the download service and stops where the hidden
 * download helper begins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class DownloadFromDetailsTest {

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
    fun aRentedTitleDownloadsFromItsDetailsUpToTheHiddenHelper() {
        val id = downloadTheLongRoad()
        // Registered on the platform (whose data the other tests of this class share).
        app.awaitTrue { synchronized(backend.data) { backend.data.getAsJsonObject("downloads").getAsJsonArray("items").any { it.asJsonObject["id"].asString == id } } }
    }

    @Test
    fun aDownloadStartedFromDetailsIsStoredWithTheProductThatSellsIt() {
        downloadTheLongRoad()
        // The list read back from the device's store holds it, with Ben's rental product.
        app.awaitTrue {
            AndroidIrisInterface.downloadService!!.loadFromCache()
            Assemblers.downloadManager.getDownloadInfo("vod1")?.product?.id == "prod-vod1"
        }
    }

    /**
     * Ben, who may download and has rented The Long Road, downloads it from its details until it
     * stops at the hidden helper; the download's id.
     */
    private fun downloadTheLongRoad(): String {
        // The device lets the app know where it is: location allowed, on a network in Spain.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("es")
        openDetails("ben", "road", "The Long Road")
        app.awaitTrue { downloadButton().isShown }
        downloadButton().performClick()
        app.awaitTrue { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val manager = Assemblers.downloadManager
        app.awaitTrue { manager.getDownloadInfo("vod1")?.let { manager.isFailed(it.id) } == true }
        return manager.getDownloadInfo("vod1")!!.id
    }

    @Test
    fun noDownloadWithoutTheDownloadFeature() {
        // Cleo's features have no downloads.
        openDetails("cleo", "road", "The Long Road")
        assertFalse(downloadButton().isShown)
    }

    @Test
    fun noDownloadOfATitleWithoutAProductOnOffer() {
        // Final Whistle is sold by no product.
        openDetails("ben", "whistle", "Final Whistle")
        assertFalse(downloadButton().isShown)
    }

    private fun downloadButton(): View = app.activity.findViewById(R.id.downloadButton)

    /**
     * Logs in as [user], searches for [query] from the toolbar and opens the result titled [title],
     * until its versions are loaded (the download buttons follow them).
     */
    private fun openDetails(user: String, query: String, title: String) {
        app.logIn(user, user + "123")
        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<View>(R.id.searchButton).performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.search_edit_text)?.isShown == true }
        app.activity.findViewById<TextView>(R.id.search_edit_text).text = query
        app.awaitTrue { app.cell(title) != null }
        app.cell(title)!!.performClick()
        app.awaitTrue {
            app.activity.supportFragmentManager.fragments.filterIsInstance<ExtendedInfoFragment>()
                .firstOrNull()?.extendedInfoPresenter?.lastLoadedInfo != null
        }
    }
}
