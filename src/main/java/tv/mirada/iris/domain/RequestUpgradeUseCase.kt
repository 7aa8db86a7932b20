package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.SubscriptionUpgrade
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.service.SubscriptionsRepository

/**
 * Asks the platform to add an operator package to the subscription (billing decides).
 */
class RequestUpgradeUseCase(repository: SubscriptionsRepository?) {

    val subscriptionsRepository = Upgrades(repository)

    class Upgrades(private val repository: SubscriptionsRepository?) {
        /**
         * The platform's answer to the upgrade to [operatorPackage]; an error when there is no
         * subscriptions service.
         */
        @Suppress("UNCHECKED_CAST")
        fun requestUpgrade(operatorPackage: OperatorPackage): Result<SubscriptionsError, SubscriptionUpgrade> =
            repository?.purchasePackage(operatorPackage) as Result<SubscriptionsError, SubscriptionUpgrade>?
                ?: Result(SubscriptionsError(SubscriptionsError.Type.GENERIC_ERROR, null), null)
    }
}
