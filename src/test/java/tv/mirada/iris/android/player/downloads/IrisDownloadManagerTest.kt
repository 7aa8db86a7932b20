/*
 * Checks the rules of Assemblers.downloadManager after ben logs in, using a backend shared by the
 * class and an AppDriver per test. Content the platform does not know gives no download info. A
 * started download is cancelled and must reach the backend as a pause request while staying known
 * as cancelled. Removing it must send a DELETE and drop it from the list. Each platform call is
 * proved through the backend's recorded request lines.
 */
package tv.mirada.iris.android.player.downloads

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.AppDriver

/**
 * The rules of the app's download manager (Assemblers.downloadManager) after log-in: what the
 * platform refuses is not created; a cancelled download is paused on the platform and kept as
 * cancelled; a removed one is deleted on the platform and from the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class IrisDownloadManagerTest {

    /**
     * One backend serves the whole class and is stopped after the last test.
     */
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
     * A new driver is created for each test and stopped in stopApp.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    /**
     * The delivery id is built from the content id, so "vod2" gives "d-vod2"; the content's id and
     * title are both the content id.
     */
    private fun delivery(contentId: String) = ContentDelivery().apply {
        id = "d-$contentId"
        content = Content().apply { id = contentId; title = contentId }
    }

    /**
     * The list's lock is held while filtering, and lines match on any substring, method included.
     */
    private fun requests(part: String) = synchronized(backend.requests) { backend.requests.filter { it.contains(part) } }

    @Test
    fun refusedDownloadsAreNotCreatedAndCancelledOrRemovedOnesReachThePlatform() {
        app.logIn("ben", "ben123")
        // Log-in counts as finished once "Kids" is shown.
        app.awaitTrue { app.texts().contains("Kids") }
        val manager = Assemblers.downloadManager
        val playable = Playable("vod/vod2.mpd", "DASH", null)

        // No such content on the platform: nothing is created.
        assertNull(manager.createDownloadInfo(delivery("nothing"), playable, null, null, "nothing", null, null))
        assertTrue(manager.getDownloads().isEmpty())

        val vod2 = delivery("vod2")
        val info = manager.createDownloadInfo(vod2, playable, null, null, "vod2", "vod2", null)!!
        manager.startDownload(info, vod2.content, vod2, playable, "vod2", null, null)
        // The test waits for the failed state before cancelling.
        app.awaitTrue { manager.isFailed(info.id) }

        manager.cancelDownload(info.id)
        app.awaitTrue { manager.isCancelled(info.id) }
        // Exactly one pause request was sent, on the download's own id.
        assertEquals(listOf("POST /downloads/${info.id}/pause"), requests("/pause"))
        // The cancelled download is still found by its content id.
        assertEquals(info, manager.getDownloadInfo("vod2"))

        manager.removeDownload(info)
        app.awaitTrue { manager.getDownloads().isEmpty() }
        // Exactly one DELETE was sent for the download, and afterwards its info is gone.
        assertEquals(listOf("DELETE /downloads/${info.id}"), requests("DELETE /downloads"))
        assertNull(manager.getDownloadInfo("vod2"))
    }
}
