package tv.mirada.iris.android.androidinterface.service

import android.os.Looper
import backend.BackendServer
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.iris.logger.db.LoggerDatabase

/**
 * The app's services as the program starts them ([startPlatform]), against a backend stand-in on a
 * free port; all stopped after the test.
 */
class RunningApp : ExternalResource() {

    lateinit var backend: BackendServer
    lateinit var logs: LoggerDatabase

    override fun before() {
        backend = BackendServer.start(0, Paths.get("stubs/backend/data.json"))
        logs = startPlatform(RuntimeEnvironment.getApplication(), backend.url())
    }

    override fun after() {
        // A task still running ends here, not in the next test.
        AndroidIrisInterface.backgroundTasksService!!.executor.run {
            shutdownNow()
            awaitTermination(10, TimeUnit.SECONDS)
        }
        backend.stop()
        // A database that a background task is still opening is let finish opening before it is
        // closed: Room's close waits for the opener, which waits for the close.
        logs.openHelper.writableDatabase
        logs.close()
        AndroidIrisInterface.irisDatabase!!.openHelper.writableDatabase
        AndroidIrisInterface.irisDatabase!!.close()
        // initialize keeps these when they are set, and the next test starts the app again.
        AndroidIrisInterface.services.clear()
        AndroidIrisInterface.backgroundTasksService = null
        AndroidIrisInterface.dataStorage = null
        AndroidIrisInterface.localizedDataStorage = null
    }

    /** Runs what the UI thread has queued until [done] holds, for at most ten seconds. */
    fun awaitTrue(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    fun login() = AndroidIrisInterface.userService!!.login("ana", "ana123", false)

    /** The requests the backend has had whose path starts with [path]. */
    fun requestsTo(path: String) = synchronized(backend.requests) { backend.requests.filter { it.substringAfter(' ').startsWith(path) } }
}
