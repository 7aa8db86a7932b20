package tv.mirada.iris.screens.elements

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import java.nio.file.Paths
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.strip.StripAdapter

/** The home pages from the start: log in, then the platform's pages as the stand-in serves them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class HomePagesTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer.start(0, Paths.get("stubs/backend/data.json"))
            System.setProperty("platform.baseUrl", backend.url())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val activity = Robolectric.buildActivity(ApplicationActivity::class.java).setup().get()

    @After
    fun stopApp() {
        AndroidIrisInterface.backgroundTasksService?.executor?.shutdownNow()
        AndroidIrisInterface.irisDatabase?.close()
        AndroidIrisInterface.services.clear()
        AndroidIrisInterface.backgroundTasksService = null
        AndroidIrisInterface.dataStorage = null
        AndroidIrisInterface.localizedDataStorage = null
    }

    @Test
    fun theHomePageShowsItsMenuAndStripsWithTheStandInsTitles() {
        logIn()
        awaitTrue { texts().containsAll(listOf("Live TV", "Movies", "Kids", "On now")) }
        // The movies strip, the page's third component, holds the stand-in's VOD titles of its
        // genre (its cells draw them).
        activity.findViewById<RecyclerView>(R.id.componentsRecyclerView).scrollToPosition(2)
        awaitTrue { stripTitles().containsAll(listOf("The Long Road", "Night Shift")) }
    }

    @Test
    fun aMenuEntryOpensItsPage() {
        logIn()
        awaitTrue { texts().contains("Kids") }
        clickable(viewWithText("Kids")!!).performClick()
        awaitTrue { texts().contains("For children") }
    }

    @Test
    fun aPageThatFailsToLoadShowsTheErrorAndRetry() {
        logIn()
        awaitTrue { texts().contains("On now") }
        Assemblers.navigationManager.openPage("no-such-page", null)
        awaitTrue { activity.findViewById<View>(R.id.pageRetryButton)?.isShown == true }
        assertTrue(texts().contains(activity.getString(R.string.page_error)))
    }

    private fun logIn() {
        activity.findViewById<TextView>(R.id.edit_text_user).text = "ben"
        activity.findViewById<TextView>(R.id.edit_text_password).text = "ben123"
        activity.findViewById<View>(R.id.login_button).performClick()
    }

    private fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun stripTitles(view: View = activity.window.decorView): List<String?> = when (view) {
        is RecyclerView -> (view.adapter as? StripAdapter)?.items?.map { it.title }.orEmpty() +
            (0 until view.childCount).flatMap { stripTitles(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { stripTitles(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun viewWithText(text: String, view: View = activity.window.decorView): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(text, view.getChildAt(it)) }
        else -> null
    }

    private fun clickable(view: View): View = if (view.hasOnClickListeners()) view else clickable(view.parent as View)

    private fun awaitTrue(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 40_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(texts().joinToString() + " / " + stripTitles(), done())
    }
}
