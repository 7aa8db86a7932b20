/*
 * Resolves no deep links. Every locator gets a Result carrying DeepLinkError.GENERIC_ERROR.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.deeplink.DeepLinkError
import tv.mirada.iris.android.androidinterface.model.DeepLinkLocator

class DummyDeepLinkRepository: Service("DummyDeepLinkRepository"), DeepLinkRepository {
    override fun getDeepLink(locator: DeepLinkLocator): Result<*, *> =
        Result<DeepLinkError, Any>(DeepLinkError.GENERIC_ERROR)
}
