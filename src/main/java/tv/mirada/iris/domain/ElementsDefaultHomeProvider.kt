package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsPage

/**
 * Supplies the home page, and the data of its menu, that are shown when no home came from the
 * platform.
 */
interface ElementsDefaultHomeProvider {
    fun getPage(): ElementsPage

    fun getComponentData(): ElementsComponentData

    /**
     * The same page as getPage().
     */
    fun getDefaultHomePage(): ElementsPage = getPage()

    /**
     * The same data as getComponentData().
     */
    fun getDefaultComponentData(): ElementsComponentData = getComponentData()
}
