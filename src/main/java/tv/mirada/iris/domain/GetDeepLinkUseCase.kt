package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.AppDetails
import tv.mirada.iris.android.androidinterface.model.DeepLinkData

/**
 * The deep link that opens a delivery in its partner app: the one the app details carry, or one
 * built from their link, data and package.
 */
class GetDeepLinkUseCase {

    /**
     * Throws IllegalArgumentException when the details name neither a link nor an app.
     */
    fun getDeepLinkData(appDetails: AppDetails): DeepLinkData {
        appDetails.deepLinkData?.let { return it }
        require(appDetails.appLink != null || appDetails.appPackage != null) {
            "No deep link for delivery ${appDetails.deliveryId}"
        }
        return DeepLinkData(null, null, appDetails.appData, appDetails.appLink, appDetails.appPackage, null)
    }
}
