package tv.mirada.iris.android.televisa.application.view

/**
 * The app's side menu as the toolbar drives it: opened by the menu button, and kept closed while
 * it is disabled.
 */
interface MenuHandler {
    fun setMenuEnabled(enabled: Boolean)

    fun openMenu()

    fun closeMenu()
}
