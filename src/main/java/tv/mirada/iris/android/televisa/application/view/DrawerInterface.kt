package tv.mirada.iris.android.televisa.application.view

/**
 * An activity with a side drawer that a screen can keep closed while it shows (the log-in screen
 * locks it and unlocks it when its view goes).
 */
interface DrawerInterface {
    fun lockDrawer()

    fun unlockDrawer()

    /** Closes the drawer if it is open. */
    fun hideDrawer()
}
