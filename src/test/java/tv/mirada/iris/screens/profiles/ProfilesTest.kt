package tv.mirada.iris.screens.profiles

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.PageFragment
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld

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
        assertEquals("p2", (AndroidIrisInterface.profileService as tv.mirada.iris.android.androidinterface.service.ProfileRepository).getActiveProfile()?.id)
    }

    @Test
    fun aUserWithOneProfileGoesStraightHome() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment } }
    }
}
