package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PowerSearchQuery
import tv.mirada.iris.domain.ElementsDefaultHomeProvider

/**
 * Source of Elements pages, menu and component data. The request-style calls report their outcome
 * as a Result, while the get-style calls return data directly.
 */
interface ElementsRepository :
    UserSessionBasedService,
    ServiceListener {
    val componentData: ElementsComponentData
    val menu: ElementsMenuComponent
    val defaultHomeProvider: ElementsDefaultHomeProvider

    fun refresh()
    fun performSelect(action: ElementsSelectAction): Result
    fun getLinkComponentData(link: ElementsLink?): ElementsComponentData
    fun followLink(link: ElementsLink?): Result
    fun runPowerSearch(query: PowerSearchQuery?): Result
    fun getSearchPage(query: PowerSearchQuery): ElementsPage
    fun getPage(pageId: String, componentId: String): ElementsPage
    fun requestPage(pageId: String, componentId: String, forceRefresh: Boolean): Result
    fun performAction(action: Int, componentId: String): Result
}
