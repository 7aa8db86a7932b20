/*
 * Tests SelectProfilePresenter on the profile selection screen shown after log-in, against a local
 * backend server that the whole class shares. When the server starts, a deep copy of its data is
 * kept. After each test the app stops, and every top-level key of that copy is written back, so
 * one test's edits do not reach the next. presenter() logs in, finds the selection fragment, and
 * takes its presenter from the fragment's IrisViewModel. Each test then sends actions through
 * onAction inside runBlocking and reads stateFlow.value.
 */
package tv.mirada.iris.presenters.profiles

import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld
import tv.mirada.iris.uiframework.IrisViewModel

/** The profile selection's states and errors, on the selection screen that ana's log-in shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class SelectProfilePresenterTest {

    companion object {
        private lateinit var backend: BackendServer
        /** The stand-in's data as it starts; each test starts from it. */
        private lateinit var initial: JsonObject

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
            // A deep copy is needed because the tests change backend.data in place; a plain
            // reference would change along with it.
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
        // The lock is the same one the second test holds while it edits the profiles. Only the
        // keys the initial data had are written back.
        synchronized(backend.data) {
            // Each value is copied again, so later edits to the server data cannot change initial.
            initial.keySet().forEach { backend.data.add(it, initial.get(it).deepCopy()) }
        }
    }

    /** The screen's presenter once it lists ana's profiles. */
    private fun presenter(): SelectProfilePresenter {
        app.logIn("ana", "ana123")
        // Looks only among the activity's top-level fragments, not among their child fragments.
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld } }
        val screen = app.activity.supportFragmentManager.fragments.first { it is SelectProfileFragmentHandheld }
        // A provider scoped to the fragment returns the IrisViewModel that the fragment itself
        // holds, and so the same presenter.
        val presenter = ViewModelProvider(screen)[IrisViewModel::class.java].presenter as SelectProfilePresenter
        // Two profiles listed means the profile list has arrived from the server.
        app.awaitTrue { presenter.stateFlow.value.profiles?.size == 2 }
        return presenter
    }

    @Test
    fun aProfileWithAPersonalPinIsActivatedOnlyWithItsPin() {
        val presenter = presenter()
        // Only this local copy gets the PIN settings; the server's p2 stays as it is.
        val kids = presenter.stateFlow.value.profiles!!.first { it.id == "p2" }.copy(isPinProtected = true, personalPin = "1234")
        runBlocking { presenter.onAction(SelectProfileAction.SelectProfile(kids)) }
        // A PIN-protected profile asks for its PIN instead of navigating.
        assertEquals(SelectProfileViewState.Show.PersonalPin(kids), presenter.stateFlow.value.show)
        runBlocking { presenter.onAction(SelectProfileAction.PersonalPinEntered("0000", kids)) }
        assertEquals(SelectProfileViewState.Show.WrongPersonalPin(kids), presenter.stateFlow.value.show)
        runBlocking { presenter.onAction(SelectProfileAction.PersonalPinEntered("1234", kids)) }
        assertEquals(SelectProfileViewState.ProfileNavigation.HOME, presenter.stateFlow.value.navigation)
        // Activation is checked through the repository's active profile, not just through the
        // navigation state.
        assertEquals("p2", (AndroidIrisInterface.profileService as ProfileRepository).getActiveProfile()?.id)
    }

    @Test
    fun aProfileGoneFromTheListAndAnEmptyListAreReported() {
        val presenter = presenter()
        // The same profile under an id that is not in the list, which the presenter reports as
        // deleted.
        val gone = presenter.stateFlow.value.profiles!!.first().copy(id = "p-gone")
        runBlocking { presenter.onAction(SelectProfileAction.SelectProfile(gone)) }
        assertEquals(SelectProfileViewState.Show.ProfileDeleted, presenter.stateFlow.value.show)

        // The platform holds no profile of the household any more: nothing to select from.
        synchronized(backend.data) {
            val others = com.google.gson.JsonArray()
            // Keeps only the profiles whose userId is not "u1"; stop() restores the full list.
            backend.data.getAsJsonArray("profiles").filter { it.asJsonObject.get("userId").asString != "u1" }.forEach { others.add(it) }
            backend.data.add("profiles", others)
        }
        // Start loads the list again; with no profiles the state shows Retry and loading is over.
        runBlocking { presenter.onAction(SelectProfileAction.Start) }
        assertEquals(SelectProfileViewState.Show.Retry, presenter.stateFlow.value.show)
        assertTrue(!presenter.stateFlow.value.isLoading)
    }
}
