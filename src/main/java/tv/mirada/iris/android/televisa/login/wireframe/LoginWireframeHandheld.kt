package tv.mirada.iris.android.televisa.login.wireframe

import androidx.fragment.app.Fragment

import java.lang.ref.WeakReference

import tv.mirada.iris.android.televisa.login.LoginContract
import tv.mirada.iris.android.televisa.navigation.HandheldWireframe
import tv.mirada.iris.assembler.ApplicationAssembler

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

    override fun showHome() {
        if (fragmentRef.get()?.isAdded != true) return
        handheldWireframe.showHome()
    }

    override fun openWebPage(url: String) {
        if (fragmentRef.get()?.isAdded != true) return
        handheldWireframe.openWebPage(url)
    }
}
