/*
 * Follows profile selection and creation from log-in through AppDriver, and checks results both in
 * the app's ProfileRepository and in the profiles that the backend server stores. The shown helper
 * waits for a fragment of a type in whatever list the caller supplies: the activity's fragments, a
 * screen's child fragments or a dialog's. For dialog fragments it also waits until the dialog is
 * showing. openCreateDialog chains log-in, the selection screen and the Add profile dialog, and
 * the creation tests carry on from it to the create screen.
 */
package tv.mirada.iris.screens.profiles

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.PageFragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.profiles.view.SelectProfileCreateFragmentHandheld
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld
import tv.mirada.iris.screens.profiles.view.dialogs.ChooseAvatarDialog
import tv.mirada.iris.screens.profiles.view.dialogs.CreateProfileDialog
import tv.mirada.iris.screens.profiles.view.dialogs.RatingsDialog

/** Profiles from the start: a user with several profiles picks one after logging in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class ProfilesTest {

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
     * JUnit makes a new instance for each test, so each test has its own AppDriver, stopped after
     * it.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    @Test
    fun aUserWithSeveralProfilesPicksOneAndGoesHome() {
        app.logIn("ana", "ana123")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld } }
        app.awaitTrue { app.texts().containsAll(listOf("Ana", "Kids")) }
        app.click("Kids")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment } }
        // The cast to ProfileRepository exposes getActiveProfile; Kids, the profile picked, has
        // the id p2.
        assertEquals("p2", (AndroidIrisInterface.profileService as tv.mirada.iris.android.androidinterface.service.ProfileRepository).getActiveProfile()?.id)
    }

    @Test
    fun aUserWithOneProfileGoesStraightHome() {
        // The ben account has one profile, so no selection screen is awaited: the test waits only
        // for home.
        app.logIn("ben", "ben123")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment } }
    }

    /** The stand-in's stored profile named [name], or null. */
    private fun stored(name: String): JsonObject? =
        backend.data.getAsJsonArray("profiles").map { it.asJsonObject }.firstOrNull { it.get("name")?.asString == name }

    private inline fun <reified T : Fragment> shown(crossinline fragments: () -> List<Fragment>): T {
        // A dialog fragment counts only once its dialog is showing; any other fragment counts as
        // soon as it is in the list, resumed or not. The first fragment of that type is returned.
        app.awaitTrue { fragments().any { it is T && (it !is DialogFragment || it.dialog?.isShowing == true) } }
        return fragments().first { it is T } as T
    }

    private fun selectScreen(): SelectProfileFragmentHandheld = shown { app.activity.supportFragmentManager.fragments }

    /** Logs ana in, taps "Add profile" and types [name] into the creation dialog. */
    private fun openCreateDialog(name: String): CreateProfileDialog {
        // The log-in starts only once the view with id edit_text_user has been laid out.
        app.awaitTrue { app.activity.findViewById<android.view.View>(R.id.edit_text_user) != null }
        app.logIn("ana", "ana123")
        selectScreen()
        app.click("Add profile")
        // The creation dialog is a child of the selection screen, so its fragment manager is
        // searched.
        val dialog: CreateProfileDialog = shown { selectScreen().childFragmentManager.fragments }
        dialog.binding!!.profileName.setText(name)
        return dialog
    }

    /**
     * Casts the fragment's dialog to AlertDialog to reach its positive button; this throws if the
     * dialog is of another kind.
     */
    private fun positive(dialog: DialogFragment): Button = (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

    private fun createScreen(): SelectProfileCreateFragmentHandheld = shown { app.activity.supportFragmentManager.fragments }

    @Test
    fun anAdultProfileIsCreatedWithTheChosenAvatar() {
        val dialog = openCreateDialog("Papa")
        dialog.binding!!.imageAvatar.performClick()
        val avatars: ChooseAvatarDialog = shown { dialog.childFragmentManager.fragments }
        val rows = avatars.binding!!.categoryList
        // each avatar's own image loads (three that differ), and the one picked shows in the dialog
        app.awaitTrue { rows.childCount > 0 && (rows.getChildAt(0) as RecyclerView).let { row -> row.childCount == 3 && (0 until 3).mapNotNull { app.centre(row.getChildAt(it)) }.distinct().size == 3 } }
        // The centre value of the third avatar is recorded before the click, so the dialog's image
        // can be compared with it afterwards.
        val picked = app.centre((rows.getChildAt(0) as RecyclerView).getChildAt(2))
        (rows.getChildAt(0) as RecyclerView).getChildAt(2).performClick()
        positive(avatars).performClick()
        // The third item is avatar a3; the dialog must hold it and show the same centre value as
        // the picked item.
        app.awaitTrue { dialog.avatar?.id == "a3" && app.centre(dialog.binding!!.imageAvatar) == picked }
        // Confirming the name leads to the create screen, where the adult or minor choice is made.
        positive(dialog).performClick()
        createScreen().requireView().findViewById<android.view.View>(R.id.createProfileAdult).performClick()
        app.awaitTrue { stored("Papa") != null }
        // The server must store the chosen avatar a3 and the ADULT type.
        assertEquals("a3", stored("Papa")!!.get("avatar").asString)
        assertEquals("ADULT", stored("Papa")!!.get("type").asString)
        // Back on the selection screen, the new profile is listed by name.
        selectScreen()
        app.awaitTrue { app.texts().contains("Papa") }
    }

    @Test
    fun aChildProfileIsCreatedWithTheChosenRatingLimitOnlyUnderAValidName() {
        val dialog = openCreateDialog("")
        // With an empty name the positive button is disabled, and a name containing a slash keeps
        // it disabled.
        assertFalse(positive(dialog).isEnabled)
        dialog.binding!!.profileName.setText("Bad/Name")
        assertFalse(positive(dialog).isEnabled)
        dialog.binding!!.profileName.setText("Nina")
        positive(dialog).performClick()
        val create = createScreen()
        create.requireView().findViewById<android.view.View>(R.id.createProfileMinor).performClick()
        // The ratings dialog is a child of the create screen.
        val ratings: RatingsDialog = shown { create.childFragmentManager.fragments }
        ratings.binding!!.buttonSecond.performClick()
        app.awaitTrue { stored("Nina") != null }
        assertEquals("MINOR", stored("Nina")!!.get("type").asString)
        // For the second rating button the test asserts only a MINOR type and a rating limit below
        // 18.
        assertTrue(stored("Nina")!!.get("parentalRating").asInt < 18)
    }

    @Test
    fun theSettingsRowShowsTheActiveProfileAndChangesIt() {
        app.logIn("ana", "ana123")
        selectScreen()
        app.click("Ana")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment } }
        // The device setting that shows the profiles rows; its switch (enableProfilePreference) shows
        // only to a test subscriber, so it is set as that switch would.
        ProfilesPreferencesImpl().setProfilesEnabled(true)
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        val settings: tv.mirada.iris.screens.settings.fragments.SettingsFragment = shown { app.fragments() }
        val row = settings.mainSettingsFragment.findPreference<tv.mirada.iris.screens.settings.views.IrisChangeProfilePreference>("changeProfilePreference")!!
        // The row shows the active profile's name, Ana, instead of the text "Change profile".
        app.awaitTrue { app.texts().contains("Ana") && !app.texts().contains("Change profile") }
        row.performClick()
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld && it.isResumed } }
        app.click("Kids")
        // Picking Kids from the row makes p2 the active profile.
        app.awaitTrue { (AndroidIrisInterface.profileService as tv.mirada.iris.android.androidinterface.service.ProfileRepository).getActiveProfile()?.id == "p2" }
    }
}
