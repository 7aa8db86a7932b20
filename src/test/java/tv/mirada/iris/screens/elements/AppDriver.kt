package tv.mirada.iris.screens.elements

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.mirada.iris.android.androidcomponents.utility.PinPopupDialog
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.MetrixService
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.ads.AdsComponentHandheld
import tv.mirada.iris.screens.elements.strip.StripAdapter

/**
 * Drives the program as a user does, from ApplicationActivity, for the screen tests (their class
 * runs with InspireApplication and starts the stand-in with [startBackend]).
 */
class AppDriver {

    val controller = Robolectric.buildActivity(ApplicationActivity::class.java).setup()

    val activity: ApplicationActivity = controller.get()

    fun logIn(user: String, password: String) {
        awaitTrue { activity.findViewById<TextView>(R.id.edit_text_user) != null }
        activity.findViewById<TextView>(R.id.edit_text_user).text = user
        activity.findViewById<TextView>(R.id.edit_text_password).text = password
        activity.findViewById<View>(R.id.login_button).performClick()
    }

    fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun click(text: String) {
        // A text may show a moment before its view takes clicks (a list still binding it).
        awaitTrue { viewWithText(text)?.let { clickable(it) } != null }
        clickable(viewWithText(text)!!)!!.performClick()
    }

    private fun viewWithText(text: String, view: View = activity.window.decorView): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(text, view.getChildAt(it)) }
        else -> null
    }

    private fun clickable(view: View): View? = if (view.hasOnClickListeners()) view else (view.parent as? View)?.let { clickable(it) }

    /** The drawn cell titled [title] of a strip shown; its strip scrolls to it when it is off screen. */
    fun cell(title: String, view: View = activity.window.decorView): View? = when {
        !view.isShown -> null
        view is RecyclerView -> (view.adapter as? StripAdapter)?.items?.indexOfFirst { it.title == title }?.takeIf { it >= 0 }
            ?.let { view.findViewHolderForAdapterPosition(it)?.itemView ?: null.also { _ -> view.scrollToPosition(it) } }
            ?: (0 until view.childCount).firstNotNullOfOrNull { cell(title, view.getChildAt(it)) }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { cell(title, view.getChildAt(it)) }
        else -> null
    }

    /** The colour at the centre of the image loaded into [view] (an ImageView), null while it shows the default picture. */
    fun centre(view: View): Int? =
        ((view as ImageView).drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }

    /** The fragments shown, with those inside them (a frame's screen, a screen's sub-screens). */
    fun fragments(manager: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    fun awaitTrue(millis: Long = 40_000, done: () -> Boolean) {
        val until = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(texts().joinToString(), done())
    }

    /** Types [pin] into the PIN popup that shows on [activity] (the one titled [title] when given), and confirms it. */
    fun enterPin(pin: String, activity: FragmentActivity = this.activity, title: String? = null) {
        fun popup() = activity.supportFragmentManager.fragments.lastOrNull {
            it is PinPopupDialog && it.dialog?.isShowing == true && (title == null || it.requireArguments().getString("title") == title)
        } as PinPopupDialog?
        awaitTrue { popup() != null }
        val dialog = popup()!!.dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.pinInput)!!.setText(pin)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The page's banner components shown in [view]. */
    internal fun adsComponents(view: View = activity.window.decorView): List<AdsComponentHandheld> = when (view) {
        is AdsComponentHandheld -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { adsComponents(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Awaits [done] with the page's component at [position] scrolled into view, again on each
     * wait: a strip above it that grows once its cells come pushes it back out.
     */
    fun awaitOnPage(position: Int, done: () -> Boolean) = awaitTrue {
        activity.findViewById<RecyclerView>(R.id.componentsRecyclerView).scrollToPosition(position)
        done()
    }

    /**
     * Stops what the application started, so that the next test starts it again with nothing of
     * this one still running.
     */
    fun stop() {
        // Work that the test set going (a profile list that is fetched, then broadcast) finishes
        // here, not on the next test's screen.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // The window goes, as when the activity ends: its views leave it (a banner stops being the
        // active one). A test that restarted the app has closed it already.
        if (activity.window.decorView.isAttachedToWindow) activity.windowManager.removeViewImmediate(activity.window.decorView)
        // A task still running (a reload that a notification started) ends here: ended after the
        // test, it would post its result to the next test's main looper.
        for (executor in listOfNotNull(AndroidIrisInterface.backgroundTasksService?.executor, Assemblers.secondaryTasksService.executor)) {
            executor.shutdownNow()
            executor.awaitTermination(10, TimeUnit.SECONDS)
        }
        AndroidIrisInterface.irisDatabase?.run { openHelper.writableDatabase; close() }
        AndroidIrisInterface.services.clear()
        AndroidIrisInterface.backgroundTasksService = null
        AndroidIrisInterface.dataStorage = null
        AndroidIrisInterface.localizedDataStorage = null
        // The preferences' memory cache is static: without this a channel list picked in the
        // guide in one test would be the next test's list, though its preference files are new.
        Assemblers.preferencesManagerAssembler.memoryCachedPreferencesManager = null
        // The metrics service and the session that the application started end with it.
        MetrixService.instance = null
        MetrixServiceWrapper::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    companion object {
        fun startBackend(): BackendServer = BackendServer.start(0, Paths.get("stubs/backend/data.json")).also {
            System.setProperty("platform.baseUrl", it.url())
        }
    }
}
