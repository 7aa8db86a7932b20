/*
 * Resolves a DeepLinkLocator to a Result by forwarding it to a DeepLinkDataSource. Session,
 * profile and base-URL changes pass straight through to that same source. The constructor takes a
 * DeepLinkApiClient and keeps it typed as the nested DeepLinkDataSource interface, so this class
 * uses only that interface's members.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.deeplink.DeepLinkApiClient
import tv.mirada.iris.android.androidinterface.model.DeepLinkLocator
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

class DeepLinkService(
        dataSource: DeepLinkApiClient): Service("DeepLinkService"), DeepLinkRepository,
        RetrofitService, UserSessionBasedService {

    private val dataSource: DeepLinkDataSource = dataSource

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
    }

    override fun getDeepLink(deepLinkLocator: DeepLinkLocator): Result<*, *> {
        return dataSource.fetchDeepLink(deepLinkLocator)
    }

    override fun onUserLoggedIn(user: User?) {
        this.dataSource.onUserLoggedIn(user)
    }

    override fun onProfileChanged(profile: Profile?) {
        this.dataSource.onProfileChanged(profile)
    }

    override fun setBaseUrl(baseUrl: String?) {
        this.dataSource.setBaseUrl(baseUrl)
    }

    /**
     * An implementation must handle the deep link fetch as well as the session and base-URL
     * callbacks, since the interface extends RetrofitService and UserSessionBasedService.
     */
    interface DeepLinkDataSource: RetrofitService, UserSessionBasedService {
        fun fetchDeepLink(deepLinkLocator: DeepLinkLocator): Result<*, *>
    }

}
