/*
 * Provides handheld navigation for the welcome profile screen: profile selection is requested via
 * an in-process local broadcast, and closing the welcome screen turns navigation off through the
 * shared navigation manager.
 */
package tv.mirada.iris.screens.profiles.wireframe

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import tv.mirada.iris.assembler.ApplicationAssembler
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.wireframes.BaseWireframe
import tv.mirada.iris.presenters.profiles.WelcomeProfileContract

class WelcomeProfileWireframeHandheld(assembler: ApplicationAssembler) : BaseWireframe(assembler), WelcomeProfileContract.Wireframe {

    override fun showSelectProfile() {
        // The intent asks for profile selection without adding it to the back stack and carries a
        // null notification id.
        LocalBroadcastManager.getInstance(Assemblers.applicationContext).sendBroadcast(Intent("SELECT_PROFILE_TAG")
            .putExtra("ADD_TO_BACKSTACK", false)
            .putExtra("NOTIFICATION_ID", null as String?))
    }

    override fun closeWelcome() {
        Assemblers.navigationManager.setNavigationEnabled(false)
    }
}
