package tv.mirada.iris.android.televisa.login.wireframe

import androidx.fragment.app.Fragment

import java.lang.ref.WeakReference

import kotlinx.coroutines.runBlocking

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ProfileRepository

import tv.mirada.iris.android.televisa.login.LoginContract
import tv.mirada.iris.android.televisa.navigation.HandheldWireframe
import tv.mirada.iris.assembler.ApplicationAssembler
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.screens.profiles.wireframe.WelcomeProfileWireframeHandheld

/**
 * Where the log-in screen leads on a phone or tablet: through the activity's navigation
 * ([handheldWireframe]) to the next screen. Nothing happens once the screen is gone.
 */
open class LoginWireframeHandheld(
    fragment: Fragment,
    protected val assembler: ApplicationAssembler,
    protected val handheldWireframe: HandheldWireframe
) : LoginContract.Wireframe {

    protected val fragmentRef = WeakReference(fragment)

    /**
     * Home, or first the profile selection when profiles are on, the user has several and didn't
     * ask to keep the last one.
     */
    override fun showHome() {
        if (fragmentRef.get()?.isAdded != true) return
        val profiles = AndroidIrisInterface.profileService as? ProfileRepository
        if (!AndroidIrisInterface.profilesEnabled || profiles == null || UseCaseAssembler.getRememberProfileUseCase().shouldRemember()) {
            handheldWireframe.showHome()
            return
        }
        Assemblers.miradaExecutor.executeSafely({ runBlocking { profiles.fetchProfileList() } }, { handheldWireframe.showHome() }) {
            if ((it.data?.profiles?.size ?: 0) > 1) {
                WelcomeProfileWireframeHandheld(assembler).showSelectProfile()
            } else {
                handheldWireframe.showHome()
            }
        }
    }

    override fun openWebPage(url: String) {
        if (fragmentRef.get()?.isAdded != true) return
        handheldWireframe.openWebPage(url)
    }
}
