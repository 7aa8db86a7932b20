/*
 * Checks the parental PIN gate on a title's details. The test logs into an account's Kids profile,
 * waits for the title in the home page's third component, and clicks it twice: first with a wrong
 * PIN, which must show the wrong-PIN toast and open no ExtendedInfoFragment, then with the right
 * one, which must open the details. enterPin waits for the PasswordConfirmationDialogFragment,
 * checks its title, types the PIN, confirms it and waits for the popup to close, so each click
 * starts from a closed popup.
 */
package tv.mirada.iris.screens.extendedinfo

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import backend.BackendServer
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tv.mirada.iris.android.androidcomponents.pin.PasswordConfirmationDialogFragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/**
 * A title rated above the profile's limit, from the start: its details open only once the
 * parental PIN popup gets the household's PIN; a wrong one is refused with the code's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class ParentalDetailsTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // One server serves the whole class.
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
    fun aTitleAboveTheProfileRatingOpensItsDetailsOnlyWithTheRightPin() {
        // Ana's Kids profile allows titles rated up to 7; The Long Road is rated 12.
        app.logIn("ana", "ana123")
        // Switching to the Kids profile applies its rating limit.
        app.click("Kids")
        app.awaitTrue { app.texts().contains("On now") }
        // Each poll advances the main looper 20 ms so the strip can lay its cells out.
        app.awaitOnPage(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); app.cell("The Long Road") != null }

        app.cell("The Long Road")!!.performClick()
        enterPin("1111")
        // The toast is compared with the resource string, so the check follows the app's own text.
        app.awaitTrue { ShadowToast.getTextOfLatestToast() == app.activity.getString(R.string.select_action_pin_wrong) }
        assertFalse(detailsShown())

        // The wrong PIN closed the popup without opening details, so only a new click brings the
        // popup back.
        app.cell("The Long Road")!!.performClick()
        enterPin("1234")
        app.awaitTrue { detailsShown() && app.texts().contains("Two brothers drive across the country.") }
    }

    /**
     * Counts any ExtendedInfoFragment held by the activity's fragment manager, shown or not.
     */
    private fun detailsShown() = app.activity.supportFragmentManager.fragments.any { it is ExtendedInfoFragment }

    /** Types [pin] into the parental PIN popup once it shows, and confirms it. */
    private fun enterPin(pin: String) {
        // Takes the last popup that is showing, so a dismissed one still held by the manager is
        // skipped; null once none shows.
        fun popup() = app.activity.supportFragmentManager.fragments
            .lastOrNull { it is PasswordConfirmationDialogFragment && it.dialog?.isShowing == true } as PasswordConfirmationDialogFragment?
        app.awaitTrue { popup() != null }
        // The popup's dialog is the framework AlertDialog, not the AppCompat one.
        val dialog = popup()!!.dialog as android.app.AlertDialog
        assertEquals(app.activity.getString(R.string.select_action_pin_title),
            dialog.findViewById<android.widget.TextView>(R.id.password_popup_label_title).text.toString())
        dialog.findViewById<EditText>(R.id.password_popup_label_edittext).setText(pin)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the popup to close so the caller's next step does not act on it.
        app.awaitTrue { popup() == null }
    }
}
