package tv.mirada.iris.presenters.subscriptions

import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage

/**
 * Groups the View and Presenter interfaces for the list of subscriptions of one subscription type
 * (the subscription list dialog).
 */
class SubscriptionListContract {

    interface View {

        fun showProgress()

        /**
         * The packages offered, to choose one from.
         */
        fun onUpgradesLoaded(upgrades: List<OperatorPackage?>?)

        /**
         * Asks before loading, for the types that have a message for it.
         */
        fun showConfirmationDialog()

        fun showUnavailableError()

        fun showEmptyListError()

        fun showRequestError(error: SubscriptionsError?)

        /**
         * The only package offered, which can't be subscribed.
         */
        fun onNoPackagesAvailable(operatorPackage: OperatorPackage?)

        /**
         * The package chosen, to subscribe as an upgrade.
         */
        fun onPackageSubscribed(operatorPackage: OperatorPackage)

        fun showDisabledError()

        // The presenter's names for the views above.

        fun showLoading() = showProgress()

        fun showNoPackages() = showEmptyListError()

        /**
         * The only package offered, to choose.
         */
        fun showAvailablePackage(operatorPackage: OperatorPackage) = onUpgradesLoaded(listOf(operatorPackage))

        fun showUnavailablePackage(operatorPackage: OperatorPackage) = onNoPackagesAvailable(operatorPackage)

        fun showPackageList(packages: List<OperatorPackage?>) = onUpgradesLoaded(packages)

        fun showSubscriptionsError(error: SubscriptionsError?) = showRequestError(error)
    }

    interface Presenter {

        fun loadUpgrades(externalKey: String?, externalKeys: ArrayList<String>?, subscriptionType: SubscriptionType)

        fun subscribeSubscriptionOption(operatorPackage: OperatorPackage)

        fun subscribeDynamicNpvrQuota(subscribableId: String)
    }
}
