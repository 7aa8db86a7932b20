/*
 * Declares the elements repository, which has a user session and listens to services. It offers
 * component and menu data, pages, search, links and actions. The get methods return a cached value
 * or null, while fetchPage, followLink, runPowerSearch and the perform methods return a Result
 * that can hold a failure. loadHomeFromStorage, refresh and scheduleMenuRefresh start loading
 * without returning data.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PowerSearchQuery
import tv.mirada.iris.domain.ElementsDefaultHomeProvider

interface ElementsRepository :
    UserSessionBasedService,
    ServiceListener {
    fun getComponentData(): ElementsComponentData?
    fun getMenuComponent(): ElementsMenuComponent?
    fun getDefaultHomeProvider(): ElementsDefaultHomeProvider

    fun refresh()
    fun performSelectAction(action: ElementsSelectAction): Result<*, Unit>
    fun getLinkComponentData(link: ElementsLink): ElementsComponentData?
    fun followLink(link: ElementsLink): Result<*, ElementsComponentData?>
    fun runPowerSearch(query: PowerSearchQuery): Result<*, ElementsPage?>
    fun getSearchPage(query: PowerSearchQuery): ElementsPage?
    fun getPage(name: String?, extra: String?): ElementsPage?
    fun fetchPage(name: String?, extra: String?, skipOverride: Boolean): Result<*, ElementsPage?>
    fun performAction(index: Int, action: String?): Result<*, Unit>
    fun loadHomeFromStorage()
    fun scheduleMenuRefresh()
}
