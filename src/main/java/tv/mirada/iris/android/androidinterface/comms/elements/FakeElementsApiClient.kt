/*
 * Stands in for the elements data source without any network. Every fetch, search, link and select
 * call returns a Result holding ElementsError.GenericError.error and no data, and every lifecycle
 * hook does nothing. Callers therefore only ever see the failure path, and isRestricted reports
 * false. No state is kept, so the order of calls never matters.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PowerSearchQuery
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ElementsService

class FakeElementsApiClient : ElementsService.ElementsDataSource {
    override fun fetchPageFromNetwork(
        pageId: String?,
        language: String?,
        region: String?,
        ignoreEtag: Boolean
    ): Result<*, ElementsPage?> {
        // The first constructor argument fills the ElementsError slot and the second, null, fills
        // the data slot. The star projection in the return type hides the error type from callers.
        return Result<ElementsError, ElementsPage?>(ElementsError.GenericError.error, null)
    }

    override fun searchElements(query: PowerSearchQuery): Result<*, ElementsPage?> {
        return Result<ElementsError, ElementsPage?>(ElementsError.GenericError.error, null)
    }

    override fun fetchLinkData(link: ElementsLink): Result<*, ElementsComponentData?> {
        return Result<ElementsError, ElementsComponentData?>(ElementsError.GenericError.error, null)
    }

    override fun selectAction(elementsSelectAction: ElementsSelectAction): Result<*, Unit> {
        // Even with a Unit result type the data slot is null, so success is never signalled.
        return Result<ElementsError, Unit>(ElementsError.GenericError.error, null)
    }

    override fun selectIndex(index: Int, actionName: String?): Result<*, Unit> {
        return Result<ElementsError, Unit>(ElementsError.GenericError.error, null)
    }

    /**
     * The URL is accepted and ignored, so switching backends has no effect.
     */
    override fun setBaseUrl(baseUrl: String?) {

    }

    override fun fetchPageByName(pageName: String): Result<*, ElementsPage?> {
        return Result<ElementsError, ElementsPage?>(ElementsError.GenericError.error, null)
    }

    override fun clearDataSource() {
    }

    override fun onUserLoggedIn(user: User) {
    }

    override fun onProfileChanged(profile: Profile?) {
    }

    override fun onUserSessionRemoved() {
    }

    override fun isRestricted(): Boolean {
        return false
    }

    override fun invalidateCache() {
    }
}
