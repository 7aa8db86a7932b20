package tv.mirada.iris.android.televisa.navigation

/**
 * Where the user is in the app: the section last selected through the navigation manager.
 */
object NavigationHelper {

    @Volatile
    private var currentSection: String? = null

    /** The section last selected, null before any. */
    @JvmStatic
    fun getCurrentSection(): String? = currentSection

    internal fun setCurrentSection(section: String?) {
        currentSection = section
    }
}
