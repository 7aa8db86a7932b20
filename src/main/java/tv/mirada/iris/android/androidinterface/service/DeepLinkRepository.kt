/*
 * Declares the one lookup that turns a DeepLinkLocator into a Result, which DeepLinkService
 * implements.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.DeepLinkLocator

interface DeepLinkRepository {
    fun getDeepLink(deepLinkLocator: DeepLinkLocator): Result<*, *>
}
