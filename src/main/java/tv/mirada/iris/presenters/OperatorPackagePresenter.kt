/*
 * Drives a screen that shows one operator package and lets the user subscribe to it. start looks
 * the package up by id on the IO dispatcher, taking the first match not already purchased, and
 * binds it to the view back on the scope's context. bindPackage stores the package in
 * operatorPackage, which initSubscription and confirmSubscription both read, so they do nothing
 * until a package is bound. confirmSubscription checks an optional PIN, then requests the upgrade
 * off the main thread and shows the package or an error.
 */
package tv.mirada.iris.presenters

import androidx.lifecycle.LifecycleCoroutineScope
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.domain.FindOperatorPackageUseCase
import tv.mirada.iris.domain.PurchasesPinRequiredUseCase
import tv.mirada.iris.domain.RequestUpgradeUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase

class OperatorPackagePresenter(
        view: OperatorPackageContract.View,
        private val scope: LifecycleCoroutineScope,
        private val requestUpgradeUseCase: RequestUpgradeUseCase,
        private val purchasesPinRequiredUseCase: PurchasesPinRequiredUseCase,
        private val validateSubscriberPinUseCase: ValidateSubscriberPinUseCase,
        private val userFeaturesUseCase: UserFeaturesUseCase,
        private val findOperatorPackageUseCase: FindOperatorPackageUseCase
): OperatorPackageContract.Presenter, CoroutineScope {
    /**
     * Coroutines started by launch here run in, and are cancelled with, the lifecycle scope given
     * to the constructor.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Held weakly so the presenter does not keep the view alive; the getter then yields null,
     * which is why every view call uses a safe call.
     */
    private val viewRef = WeakReference(view)
    private val view
        get() = viewRef.get()

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Null until a package is bound, and while null confirmSubscription and initSubscription
     * return without doing anything.
     */
    var operatorPackage: OperatorPackage? = null

    fun confirmSubscription(pin: String?) {

        operatorPackage?.run {
            // A null PIN skips validation entirely; an invalid one shows the empty state and sends
            // no upgrade request.
            if(pin != null && !validateSubscriberPinUseCase.isPinValid(pin)) {
                view?.showEmpty()
                return
            }
            launch {
                // this@run is the bound package; the request runs on IO and its result is handled
                // back on the scope's context.
                withContext(ioDispatcher) { requestUpgradeUseCase.subscriptionsRepository.requestUpgrade(this@run) }
                        .apply {
                            // Success alone is not enough: the returned value must also report
                            // allowed as true, otherwise the error and value go to
                            // showUpgradeError.
                            if(isSuccess && value?.allowed == true)
                                view?.showOperatorPackage(this@run)
                            else
                                view?.showUpgradeError(error, value, this@run)
                        }
            }

        }
    }

    fun bindPackage(operatorPackage: OperatorPackage) {
        this.operatorPackage = operatorPackage
        view?.setLoading(false)
        view?.showImages(operatorPackage.images)
        view?.showTitle(operatorPackage.description)
        view?.showMessage(operatorPackage.code)
        view?.showPrice(operatorPackage.price)
        // Only BROADCAST services are listed; a null services list gives an empty list.
        view?.showPackages(operatorPackage.services?.filter { it?.subscriptionType == SubscriptionType.BROADCAST } ?: emptyList(),
                operatorPackage.subscriptionType)
    }

    /**
     * The subscribe button: the package's name and price to confirm, with the PIN asked when the
     * purchases ask for it.
     */
    fun initSubscription() {
        val operatorPackage = operatorPackage ?: return
        view?.showPriceDetails(operatorPackage.description, operatorPackage.price,
                purchasesPinRequiredUseCase.isPinRequired())
    }

    fun start(operatorPackageId: String) {
        view?.setLoading(true)
        launch { withContext(ioDispatcher) {
            val result = findOperatorPackageUseCase.subscriptionsRepository.getOperatorPackageTypes()
            if (result.isSuccess()) {
                // first package with the given id that has not been purchased yet
                var found: OperatorPackage? = null
                val types = result.value
                if (types != null) {
                    search@ for (type in types) {
                        for (operatorPackage in type.packages) {
                            // Purchases are fetched again for each package whose name matches; a
                            // package counts as purchased when any purchase's corePackage id
                            // equals its name.
                            if (operatorPackage.name == operatorPackageId &&
                                    findOperatorPackageUseCase.purchasesRepository.getPurchases().none {
                                        it.corePackage?.id == operatorPackage.name
                                    }) {
                                found = operatorPackage
                                // The labelled break leaves both loops at the first hit, so later
                                // types are never searched.
                                break@search
                            }
                        }
                    }
                }
                // This if-else is the block's last expression, so withContext returns this Result
                // for run to dispatch on.
                if (found == null) FindOperatorPackageUseCase.Result.NotFound
                else FindOperatorPackageUseCase.Result.Success(found)
            } else {
                FindOperatorPackageUseCase.Result.Error(result.error)
            }

        }.run {
            // Runs after withContext resumes, so the view calls below happen on the scope's
            // context rather than on IO.
            when(this) {
                // NotFound tells that the package could not be found.
                FindOperatorPackageUseCase.Result.NotFound -> view?.showEmpty()
                is FindOperatorPackageUseCase.Result.Error ->
                    view?.showSubscriptionError(this.error, this.upgrade)
                is FindOperatorPackageUseCase.Result.Success ->
                    bindPackage(this.`package`)
            }

        } }
    }
}
