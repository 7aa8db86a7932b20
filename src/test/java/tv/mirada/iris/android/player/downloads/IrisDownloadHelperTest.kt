package tv.mirada.iris.android.player.downloads

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Setting up downloads: the helper starts the download service, then stops where its hidden
 * (native) code begins, the download directory t(); the native library is absent here.
 */
@RunWith(RobolectricTestRunner::class)
class IrisDownloadHelperTest {

    @Test
    fun theHelperStartsTheDownloadServiceAndStopsAtTheHiddenCode() {
        val app: Application = RuntimeEnvironment.getApplication()

        val stop = assertThrows(UnsatisfiedLinkError::class.java) { IrisDownloadHelper(app) }

        assertEquals(IrisDownloadService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(true, stop.message?.contains("IrisDownloadHelper.t()"))
    }
}
