package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.SubscriptionUpgrade
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackageType
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.androidinterface.service.SubscriptionsRepository
import tv.mirada.iris.android.androidinterface.comms.Result as CommsResult

/**
 * Finds an operator package by its id among the packages the platform offers, leaving out those
 * already bought.
 */
class FindOperatorPackageUseCase(
    repository: SubscriptionsRepository?,
    val purchasesRepository: PurchaseRepository
) {

    val subscriptionsRepository = Packages(repository)

    class Packages(private val repository: SubscriptionsRepository?) {
        /** The package types on offer, each with its packages. */
        @Suppress("UNCHECKED_CAST")
        fun getOperatorPackageTypes(): CommsResult<SubscriptionsError, List<OperatorPackageType>> =
            repository?.fetchSubscriptionsByType(null) as CommsResult<SubscriptionsError, List<OperatorPackageType>>?
                ?: CommsResult(SubscriptionsError(SubscriptionsError.Type.GENERIC_ERROR, null), null)
    }

    /** What the look-up found. */
    sealed class Result {
        object NotFound : Result()
        class Error(val error: SubscriptionsError?, val upgrade: SubscriptionUpgrade? = null) : Result()
        class Success(val `package`: OperatorPackage) : Result()
    }
}
