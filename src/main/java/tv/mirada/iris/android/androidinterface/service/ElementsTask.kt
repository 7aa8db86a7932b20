package tv.mirada.iris.android.androidinterface.service

/**
 * Background work of [service], chosen by [index]:
 * 0, the user session was removed: drops the pages, the menu and what is stored of them;
 * 1, bookmarks, wishlist or purchases changed: follows the menu link again and refreshes the menu;
 * 3, a menu refresh was asked for: refreshes the menu from the home.
 */
class ElementsTask(private val service: ElementsService, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            0 -> service.clearData()
            1 -> {
                service.getMenuComponent()?.link?.let { service.followLink(it) }
                service.refresh()
            }
            3 -> service.refresh()
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
