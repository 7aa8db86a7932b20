/*
 * Defines the contract between the operator package screen and its presenter. The View interface
 * lists the calls a presenter can make to show loading state, images, title, prices, services,
 * errors or the whole package, or to close the screen. The Presenter interface declares no
 * members.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.SubscriptionUpgrade
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorService

class OperatorPackageContract {

    interface View {

        /**
         * setLoading can switch loading on or off, while hideLoading only switches it off.
         */
        fun setLoading(isLoading: Boolean)

        fun showImages(images: Images?)

        fun showTitle(name: String?)

        fun showMessage(message: String?)

        fun showPriceDetails(name: String?, price: Double?, hasEnhancementAvailable: Boolean)

        fun showSubscriptionError(error: SubscriptionsError?, upgrade: SubscriptionUpgrade?)

        /**
         * Unlike showSubscriptionError, this call also receives the package that the failed
         * upgrade concerns.
         */
        fun showUpgradeError(
            error: SubscriptionsError?,
            upgrade: SubscriptionUpgrade?,
            operatorPackage: OperatorPackage
        )

        fun close()

        fun showEmpty()

        /**
         * The services (channels) of the package; subscriptionType is its type, when known.
         */
        fun showPackages(packages: List<OperatorService>, subscriptionType: SubscriptionType?)

        fun showPrice(price: Double?)

        fun hideLoading()

        fun showOperatorPackage(operatorPackage: OperatorPackage)

    }

    interface Presenter {

    }
}
