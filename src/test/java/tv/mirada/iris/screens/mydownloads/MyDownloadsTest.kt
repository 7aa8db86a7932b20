/*
 * Shows that a download appears under the menu's My downloads entry. After login, the test builds
 * a ContentDelivery and Playable by hand and passes them to the app's download manager through
 * createDownloadInfo and startDownload, then waits until the manager marks the download failed. It
 * then opens My downloads and checks both the download service's own list and the adapter's cell
 * infos, including the error status of the download's row. The server is shared by the class; the
 * driver is made for each test.
 */
package tv.mirada.iris.screens.mydownloads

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
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DownloadAndPlayService
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.AppDriver

/**
 * My downloads from the start: a download started as the details screen starts it (registered
 * with the stand-in, kept by the download-and-play service, stopped at the hidden download helper)
 * is listed by the menu's My downloads entry.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class MyDownloadsTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Started once and shared by every test of the class.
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
    fun theMenusDownloadsEntryListsTheServicesDownloads() {
        app.logIn("ben", "ben123")
        // Kids shows once the logged-in home has loaded.
        app.awaitTrue { app.texts().contains("Kids") }
        val manager = Assemblers.downloadManager
        val delivery = ContentDelivery().apply {
            id = "d-vod2"
            content = Content().apply { id = "vod2"; title = "Final Whistle" }
        }
        val playable = Playable("vod/vod2.mpd", "DASH", null)
        // The result of createDownloadInfo is nullable; the test needs it, and startDownload takes
        // the same delivery, playable and DRM.
        val info = manager.createDownloadInfo(delivery, playable, Playable.DRM.WV, null, "vod2", "vod2", null)!!
        manager.startDownload(info, delivery.content, delivery, playable, "vod2", null, Playable.DRM.WV)
        // The download reaches the failed state before the list is opened, which the last two
        // asserts rely on.
        app.awaitTrue { manager.isFailed(info.id) }

        app.click("My downloads")
        // Waiting for isResumed makes sure the fragment's grid exists before it is looked up.
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is MyDownloadsFragment && it.isResumed } }
        val adapter = app.activity.findViewById<RecyclerView>(R.id.gridView).adapter as MyDownloadsAdapter
        // One download yields two cell infos: the first holds the count (quantity 1), the second
        // the title's own row.
        app.awaitTrue { adapter.cellViewInfos.size == 2 }
        val held = (AndroidIrisInterface.downloadService as DownloadAndPlayService).getDownloads()!!
        assertEquals(listOf("Final Whistle"), held.map { it.title })
        assertEquals(1, adapter.cellViewInfos[0].quantity)
        assertEquals("Final Whistle", adapter.cellViewInfos[1].mainTitle)
        // The hidden helper stopped it: the cell shows the error.
        assertEquals("Error", adapter.cellViewInfos[1].status1)
        assertTrue(adapter.cellViewInfos[1].showErrorIcon)
    }
}
