package tv.mirada.iris.android.televisa.navigation

import tv.mirada.iris.assembler.Assemblers

/**
 * What a handheld screen's wireframe does to lead on: each call goes through
 * Assemblers.navigationManager, which ApplicationActivity sets.
 */
open class HandheldWireframe(private val onClose: () -> Unit) {

    /**
     * Leaves the current screen for the home screen.
     */
    open fun showHome() {
        Assemblers.navigationManager.showHome()
        onClose()
    }

    /**
     * Leaves the current screen for the log-in screen.
     */
    open fun showLogin() {
        Assemblers.navigationManager.showLogin()
        onClose()
    }

    /**
     * Opens [url] in the app that shows web pages.
     */
    open fun openWebPage(url: String) {
        Assemblers.navigationManager.openWebPage(url)
    }
}
