package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsPage

/**
 * Supplies the "other_apps" page and the data of the installed-apps component. Either may be null
 * while nothing is known.
 */
interface ElementsOtherAppsProvider {
    fun getPage(): ElementsPage?

    fun getComponentData(): ElementsComponentData?
}
