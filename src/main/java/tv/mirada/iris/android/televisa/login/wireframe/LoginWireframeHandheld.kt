package tv.mirada.iris.android.televisa.login.wireframe

import android.os.Bundle

import androidx.fragment.app.Fragment

import java.lang.ref.WeakReference

import kotlinx.coroutines.runBlocking

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.ProfileService
import tv.mirada.iris.android.androidinterface.service.SkipProfileCreation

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
     * ask to keep the last one; a household with only its default profile first goes through the
     * onboarding, unless the platform skips profile creation for the user's language and region.
     */
    override fun showHome() {
        if (fragmentRef.get()?.isAdded != true) return
        val profiles = AndroidIrisInterface.profileService as? ProfileRepository
        if (!AndroidIrisInterface.profilesEnabled || profiles == null || UseCaseAssembler.getRememberProfileUseCase().shouldRemember()) {
            handheldWireframe.showHome()
            return
        }
        Assemblers.miradaExecutor.executeSafely({
            val list = runBlocking { profiles.fetchProfileList() }.data?.profiles.orEmpty()
            list.size to (list.singleOrNull()?.isDefault == true && (profiles as? ProfileService)?.let { SkipProfileCreation(it)() } == false)
        }, { if (fragmentRef.get()?.isAdded == true) handheldWireframe.showHome() }) { (count, onBoarding) ->
            when {
                fragmentRef.get()?.isAdded != true -> Unit
                count > 1 -> WelcomeProfileWireframeHandheld(assembler).showSelectProfile()
                onBoarding -> Assemblers.navigationManager.openOnBoarding(Bundle(), false)
                else -> handheldWireframe.showHome()
            }
        }
    }

    override fun openWebPage(url: String) {
        if (fragmentRef.get()?.isAdded != true) return
        handheldWireframe.openWebPage(url)
    }
}
