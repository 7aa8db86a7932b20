/*
 * Drives profile management from settings through AppDriver against a backend server, then reads
 * the server's stored JSON to confirm each change. The server starts once per class; its data is
 * deep-copied then, and after each test every top-level key is put back from that copy, so a
 * rename or delete in one test does not reach the next. The helpers chain: anaAs logs in and picks
 * a profile, openManageProfiles turns the profiles rows on and opens the row, and openKidsPage
 * combines them and waits until the Kids page has loaded. The profile screens are looked for among
 * SettingsFragment's child fragments.
 */
package tv.mirada.iris.screens.profiles

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.PageFragment
import tv.mirada.iris.screens.onboarding.view.OnBoardingDoneFragmentHandheld
import tv.mirada.iris.screens.profiles.view.ManageProfileFragmentHandheld
import tv.mirada.iris.screens.profiles.view.ProfileDetailFragmentHandheld
import tv.mirada.iris.screens.profiles.view.ProfileNameFragment
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld
import tv.mirada.iris.screens.profiles.view.dialogs.RatingsDialog
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.screens.settings.views.IrisChangeAvatarPreference
import tv.mirada.iris.screens.settings.views.IrisSwitchPreference

/**
 * Profiles managed from the settings after log-in (onboarding of a new household, rename and
 * delete), and the active profile in the requests. Each test has a fresh stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class ProfileManagementTest {

    companion object {
        private lateinit var backend: BackendServer
        /** The stand-in's data as it starts; each test starts from it. */
        private lateinit var initial: JsonObject

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
            // A deep copy, so later edits to backend.data leave the snapshot unchanged.
            initial = backend.data.deepCopy()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()

    @After
    fun stop() {
        app.stop()
        // Holds the lock on backend.data while each snapshot key is replaced with a fresh deep
        // copy; the fresh copy keeps the snapshot intact when the next test edits the data. Keys
        // added during a test that are absent from the snapshot are left as they are.
        synchronized(backend.data) {
            initial.keySet().forEach { backend.data.add(it, initial.get(it).deepCopy()) }
        }
    }

    /**
     * The first stored profile whose "name" matches, or null if there is none; a profile with no
     * name never matches.
     */
    private fun stored(name: String): JsonObject? =
        backend.data.getAsJsonArray("profiles").map { it.asJsonObject }.firstOrNull { it.get("name")?.asString == name }

    /**
     * Collects the child fragments of every SettingsFragment shown, since the profile screens are
     * added there rather than to the activity's manager.
     */
    private fun settingsChild(): List<androidx.fragment.app.Fragment> =
        app.fragments().filterIsInstance<SettingsFragment>()
            .flatMap { it.childFragmentManager.fragments }

    /**
     * Home counts as reached once a PageFragment is resumed.
     */
    private fun home() = app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment && it.isResumed } }

    /** Ana picks [profile] after log-in. */
    private fun anaAs(profile: String) {
        app.logIn("ana", "ana123")
        // The profile names are clicked by their text, so the test waits for the selection screen
        // first.
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld } }
        app.click(profile)
        home()
    }

    /** Opens the settings' profile management row (the profiles rows shown, as their switch would). */
    private fun openManageProfiles() {
        // Sets the device preference that shows the profiles rows directly, as its settings switch
        // would, before settings is opened.
        ProfilesPreferencesImpl().setProfilesEnabled(true)
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        app.click("Manage profiles")
    }

    private fun openKidsPage() {
        anaAs("Ana")
        openManageProfiles()
        app.awaitTrue { settingsChild().any { it is ManageProfileFragmentHandheld && it.isResumed } }
        app.click("Kids")
        app.awaitTrue { settingsChild().any { it is ProfileDetailFragmentHandheld && it.isResumed } }
        // the page's rows take the profile once it has loaded
        val page = settingsChild().first { it is ProfileDetailFragmentHandheld } as ProfileDetailFragmentHandheld
        // The Minor profile row is the signal that the page is bound to Kids; later steps use that
        // row's switch.
        app.awaitTrue { page.findPreference<IrisSwitchPreference>("minorProfileSelector")?.profile?.name == "Kids" }
    }

    @Test
    fun aHouseholdWithOnlyItsDefaultProfileIsShownTheOnboardingDoneScreenThenHome() {
        // The ben account has only its default profile, so after log-in it goes straight to home.
        app.logIn("ben", "ben123")
        home()
        openManageProfiles()
        // Opening Manage profiles for that household shows the onboarding done screen with the
        // profile's name, and its start button leads back to home.
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is OnBoardingDoneFragmentHandheld && it.isResumed } }
        app.awaitTrue { app.texts().contains("Ben") }
        app.activity.findViewById<android.view.View>(R.id.startButton).performClick()
        home()
    }

    @Test
    fun aHouseholdWithOnlyItsDefaultProfileGoesThroughTheOnboardingAfterLogIn() {
        // dora's region doesn't skip profile creation; ben's does, and he goes straight to home.
        app.logIn("dora", "dora123")
        // Unlike ben, dora reaches the onboarding done screen straight after log-in, without
        // opening settings.
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is OnBoardingDoneFragmentHandheld && it.isResumed } }
        app.awaitTrue { app.texts().contains("Dora") }
    }

    @Test
    fun aHouseholdWithItsOwnProfilesManagesThemInstead() {
        anaAs("Ana")
        openManageProfiles()
        app.awaitTrue { settingsChild().any { it is ManageProfileFragmentHandheld && it.isResumed } }
        app.awaitTrue { app.texts().containsAll(listOf("Ana", "Kids")) }
        // Checks that no onboarding done fragment exists at all, resumed or not.
        assertEquals(false, app.activity.supportFragmentManager.fragments.any { it is OnBoardingDoneFragmentHandheld })
    }

    @Test
    fun aProfileIsRenamedOnItsPage() {
        openKidsPage()
        app.click("Name")
        app.awaitTrue { settingsChild().any { it is ProfileNameFragment && it.isResumed } }
        val field = app.activity.findViewById<android.widget.EditText>(R.id.profileName)
        // Waits until the field shows the current name, so the new text replaces a loaded value.
        app.awaitTrue { field.text.toString() == "Kids" }
        field.setText("Peques")
        // Only the Enter key-down event is sent, and it submits the name.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        app.awaitTrue { stored("Peques") != null }
        // The rename keeps the profile's id p2 and leaves no profile named Kids.
        assertEquals("p2", stored("Peques")!!.get("id").asString)
        assertNull(stored("Kids"))
    }

    @Test
    fun aProfilesPageChangesItsAvatarItsRatingLimitAndItsType() {
        openKidsPage()
        val page = settingsChild().first { it is ProfileDetailFragmentHandheld } as ProfileDetailFragmentHandheld
        // the avatar row's chooser offers the stand-in's avatars
        page.findPreference<Preference>("changeAvatarPreference")!!.performClick()
        // The click creates the chooser; the !! fails if it was not set.
        val chooser = page.chooseAvatarDialog!!
        // Across all categories, the avatar ids must be exactly a1, a2 and a3, in that order.
        app.awaitTrue { chooser.adapter?.categories?.flatMap { it.avatars }?.map { it.id } == listOf("a1", "a2", "a3") }
        val avatars = chooser.binding!!.categoryList
        // Waits until the first category row has three items and its third has a non-null centre
        // value, then records that value before the click to compare with later.
        app.awaitTrue { (avatars.getChildAt(0) as? RecyclerView)?.let { it.childCount == 3 && app.centre(it.getChildAt(2)) != null } == true }
        val picked = app.centre((avatars.getChildAt(0) as RecyclerView).getChildAt(2))
        (avatars.getChildAt(0) as RecyclerView).getChildAt(2).performClick()
        (chooser.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // stored, and shown on the page's avatar row
        val row = page.findPreference<IrisChangeAvatarPreference>("changeAvatarPreference")!!
        // The pick counts as done only when the server stores a3 and the page's avatar row shows
        // the same centre value as the item picked.
        app.awaitTrue { stored("Kids")!!.get("avatar").asString == "a3" && app.centre(row.avatarView!!) == picked }
        // Blocked by age asks for the rating limit: B is 12
        page.findPreference<Preference>("parentalBlockedByAgePreference")!!.performClick()
        app.awaitTrue { page.childFragmentManager.fragments.any { it is RatingsDialog && it.dialog?.isShowing == true } }
        (page.childFragmentManager.fragments.first { it is RatingsDialog } as RatingsDialog).binding!!.buttonThird.performClick()
        // Both the stored parentalRating and the page's text must read 12.
        app.awaitTrue { stored("Kids")!!.get("parentalRating").asInt == 12 && app.texts().contains("12") }
        // the Minor profile switch turned off makes it an adult's
        page.findPreference<IrisSwitchPreference>("minorProfileSelector")!!.switchWidget!!.performClick()
        // The click goes to the switch widget itself, and the stored type must turn to ADULT.
        app.awaitTrue { stored("Kids")!!.get("type").asString == "ADULT" }
    }

    @Test
    fun aProfileIsDeletedOnItsPageAndLeavesTheList() {
        openKidsPage()
        val page = settingsChild().first { it is ProfileDetailFragmentHandheld } as ProfileDetailFragmentHandheld
        // Scrolls to the last row so the delete row is laid out and can be found by its text.
        page.listView.scrollToPosition(page.listView.adapter!!.itemCount - 1)
        app.click(app.activity.getString(R.string.profile_detail_delete))
        // After deletion the app goes back to the profiles list, where Ana remains and Kids is
        // gone.
        app.awaitTrue { stored("Kids") == null }
        app.awaitTrue { settingsChild().any { it is ManageProfileFragmentHandheld && it.isResumed } }
        app.awaitTrue { app.texts().contains("Ana") && !app.texts().contains("Kids") }
    }

    @Test
    fun theChosenProfileGoesIntoTheRequestHeaders() {
        anaAs("Kids")
        // The stand-in names as selected the profile of the request's IRIS-PROFILE-ID header.
        val list = runBlocking { UseCaseAssembler.getProfileListUseCase().getProfileList() }
        // Kids has the id p2, so the selected profile reported back must be p2.
        assertEquals("p2", list.data?.selected?.id)
    }
}
