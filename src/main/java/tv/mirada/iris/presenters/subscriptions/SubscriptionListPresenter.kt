/*
 * Loads the subscription upgrades offered for one kind of service and shows them on a view.
 * loadUpgrades puts the view in its loading state, picks a fetch by the ordinal of the
 * SubscriptionType, and hands that fetch, the lifecycle and handleSubscriptionPackagesList to the
 * executor. Each fetch queries the repository through the private extension functions at the end
 * and turns the returned package types into a flat list of OperatorPackage. It wraps that list in
 * a Result whose first argument is the error and second the value. The handler then shows an
 * error, an empty state, a single package or a list, and the two subscribe methods pass a package
 * straight to the view.
 */
package tv.mirada.iris.presenters.subscriptions

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackageType
import tv.mirada.iris.domain.ObtainSubscribableUpgradesUseCase
import tv.mirada.iris.android.androidinterface.service.SubscriptionsRepository
import tv.mirada.iris.domain.UserFeaturesUseCase

/**
 * Keeps no mutable state of its own; the view, lifecycle, executor and use cases are all fixed at
 * construction, and each call to loadUpgrades builds its request from scratch.
 */
class SubscriptionListPresenter(
        val view: SubscriptionListContract.View,
        private val lifecycle: MiradaLifecycle,
        private val executor: MiradaExecutor,
        private val obtainUpgradesUseCase: ObtainSubscribableUpgradesUseCase,
        val userFeaturesUseCase: UserFeaturesUseCase) : SubscriptionListContract.Presenter {

    /**
     * Only joins a producer to its consumer: the executor receives the lifecycle, the lambda that
     * builds the Result and the handler that takes it, and MiradaExecutor decides when and on
     * which thread each one runs.
     */
    private fun runUpgradeRequest(
            getUpgradesRequest: () -> Result<SubscriptionsError, List<OperatorPackage?>?>,
            handleSubscriptionPackagesResult: (Result<SubscriptionsError, List<OperatorPackage?>?>) -> Unit
    ) {
        executor.execute(lifecycle, getUpgradesRequest, handleSubscriptionPackagesResult)
    }

    /**
     * externalKey is read only for ordinal 0 (TV) and externalKeys only for ordinal 1 (SVOD); the
     * other types ignore both. For those two, a null key means no request is made after
     * showLoading, and any ordinal above 6 also makes no request.
     */
    override fun loadUpgrades(externalKey: String?, externalKeys: ArrayList<String>?, subscriptionType: SubscriptionType) {
        view.showLoading()
        // Dispatch is by ordinal, not by constant, so the branches depend on the declaration order
        // of SubscriptionType; reordering or inserting enum constants would send a type to a
        // different branch.
        when (subscriptionType.ordinal) {
            // TV upgrades
            0 -> externalKey?.let {
                runUpgradeRequest(
                        {
                            // The service id is the only key for the broadcast lookup, and the
                            // helper's cast yields a MutableList so that the matched entry can be
                            // removed below.
                            val getTvPackagesResult = obtainUpgradesUseCase.subscriptionsRepository.getPackageTypesForPackage(it)
                            if (getTvPackagesResult.isSuccess()) {
                                // A successful Result is asserted to hold a list, so a success
                                // with no value throws a NullPointerException inside the request
                                // lambda.
                                val getTvPackagesSuccess = getTvPackagesResult.value!!
                                val tvUpgradePackages = ArrayList<OperatorPackage>()
                                // Search the BROADCAST package.
                                var tvPackage: OperatorPackageType
                                val iterator = getTvPackagesSuccess.iterator()
                                var operatorPackageType: OperatorPackageType
                                while (iterator.hasNext()) {
                                    operatorPackageType = iterator.next()

                                    // Types are matched by exact name, and only the first
                                    // BROADCAST entry is taken; if there is none, the upgrade list
                                    // starts empty.
                                    if (operatorPackageType.name == "BROADCAST") {
                                        tvUpgradePackages.addAll(operatorPackageType.packages)
                                        // If found we remove the full operator package type item
                                        // so we can use the rest to build the upgrade list.
                                        getTvPackagesSuccess.remove(operatorPackageType)
                                        // The list has just been changed outside this iterator, so
                                        // the loop must stop here; advancing the same iterator
                                        // after the removal would fail fast with a
                                        // ConcurrentModificationException on standard Java lists.
                                        break
                                    }

                                }
                                // Merge in the packages of the next remaining type without duplicates.
                                val next = getTvPackagesSuccess.iterator()
                                // Only the first type left after the removal is merged, in the
                                // repository's order. For types [A, BROADCAST, C], the result is
                                // BROADCAST's packages followed by A's, and C's packages are never
                                // used.
                                if (next.hasNext()) {
                                    tvPackage = next.next()
                                    ObtainSubscribableUpgradesUseCase.addUniquePackages(tvUpgradePackages, tvPackage.packages)
                                }
                                // Success is returned even when the list is empty, which leaves
                                // the empty case to handleSubscriptionPackagesList.
                                Result(null, tvUpgradePackages)
                            } else {
                                val getTvPackagesError = getTvPackagesResult.error

                                // The repository error is passed through unchanged with no value,
                                // so the handler sends it to showSubscriptionsError.
                                Result(getTvPackagesError, null)
                            }
                        },
                        this::handleSubscriptionPackagesList)
            }
            // SVOD upgrades
            1 -> externalKeys?.let {
                runUpgradeRequest(
                        {
                            val getSvodPackagesResult = obtainUpgradesUseCase.subscriptionsRepository.getPackageTypesForPackages(it)
                            if (getSvodPackagesResult.isSuccess()) {
                                val getSvodPackagesSuccess = getSvodPackagesResult.value

                                // Unlike the TV branch, this branch does not assert the value is
                                // non-null; it goes to buildUpgradeList as it is, and that
                                // function does all the shaping of the package types.
                                Result(null, ObtainSubscribableUpgradesUseCase.buildUpgradeList(getSvodPackagesSuccess))
                            } else {
                                val getSvodPackagesError = getSvodPackagesResult.error

                                Result(getSvodPackagesError, null)
                            }
                        },
                        this::handleSubscriptionPackagesList)
            }
            // NPVR upgrades
            2 -> runUpgradeRequest(
                    {
                        // NPVR upgrades need no key, because the repository is queried by
                        // subscription type alone.
                        val getNpvrPackagesResult = obtainUpgradesUseCase.subscriptionsRepository.getPackageTypesForType(SubscriptionType.NPVR)
                        if (getNpvrPackagesResult.isSuccess()) {
                            val getNpvrPackagesSuccess = getNpvrPackagesResult.value

                            Result(null, ObtainSubscribableUpgradesUseCase.buildUpgradeList(getNpvrPackagesSuccess))
                        } else {
                            val getNpvrPackagesError = getNpvrPackagesResult.error

                            Result(getNpvrPackagesError, null)
                        }
                    },
                    this::handleSubscriptionPackagesList
            )
            // NPVR quota upgrades
            3 -> runUpgradeRequest(
                    {
                        val getNpvrQuotaUpgradesResult = obtainUpgradesUseCase.subscriptionsRepository.getPackageTypesForType(SubscriptionType.NPVR_QUOTA_UPGRADE)
                        if (getNpvrQuotaUpgradesResult.isSuccess()) {
                            val getNpvrQuotaUpgradesSuccess = getNpvrQuotaUpgradesResult.value

                            Result(null, ObtainSubscribableUpgradesUseCase.buildUpgradeList(getNpvrQuotaUpgradesSuccess))
                        } else {
                            val getNpvrQuotaUpgradesError = getNpvrQuotaUpgradesResult.error

                            Result(getNpvrQuotaUpgradesError, null)
                        }
                    },
                    this::handleSubscriptionPackagesList
            )
            // Catch-up upgrades
            4 -> runUpgradeRequest(
                    {
                        // This branch follows the same search, remove and merge steps as the TV
                        // branch, keyed on the CATCHUP name instead of BROADCAST; the same
                        // non-null assertion and the same break after the removal apply.
                        val getCatchUpPackagesResult = obtainUpgradesUseCase.subscriptionsRepository.getPackageTypesForType(SubscriptionType.CATCHUP)
                        if (getCatchUpPackagesResult.isSuccess()) {
                            val getCatchUpPackagesSuccess = getCatchUpPackagesResult.value!!
                            val catchUpUpgradePackages = ArrayList<OperatorPackage>()
                            // Search the CATCHUP package.
                            var catchUpPackage: OperatorPackageType
                            val iterator = getCatchUpPackagesSuccess.iterator()
                            var operatorPackageType: OperatorPackageType
                            while (iterator.hasNext()) {
                                operatorPackageType = iterator.next()

                                if (operatorPackageType.name == "CATCHUP") {
                                    catchUpUpgradePackages.addAll(operatorPackageType.packages)
                                    // If found we remove the full operator package type item
                                    // so we can use the rest to build the upgrade list.
                                    getCatchUpPackagesSuccess.remove(operatorPackageType)
                                    break
                                }

                            }
                            // Merge in the packages of the next remaining type without duplicates.
                            val next = getCatchUpPackagesSuccess.iterator()
                            // For types [CATCHUP, X, Y], the list becomes CATCHUP's packages plus
                            // X's, and Y's packages are dropped.
                            if (next.hasNext()) {
                                catchUpPackage = next.next()
                                ObtainSubscribableUpgradesUseCase.addUniquePackages(catchUpUpgradePackages, catchUpPackage.packages)
                            }
                            Result(null, catchUpUpgradePackages)
                        } else {
                            val getCatchUpPackagesError = getCatchUpPackagesResult.error

                            Result(getCatchUpPackagesError, null)
                        }
                    },
                    this::handleSubscriptionPackagesList
            )
            // Download-and-play upgrades
            5 -> runUpgradeRequest(
                    { obtainUpgradesUseCase.dnpUpgrades },
                    this::handleSubscriptionPackagesList
            )
            // Start-over upgrades
            6 -> runUpgradeRequest(
                    {
                        // Start-over upgrades use the NPVR_QUOTA_UPGRADE packages.
                        val getNpvrQuotaUpgradesResult = obtainUpgradesUseCase.subscriptionsRepository.getPackageTypesForType(SubscriptionType.NPVR_QUOTA_UPGRADE)
                        // This branch repeats branch 3 step for step, so any change to the quota
                        // upgrade fetch has to be made in both places.
                        if (getNpvrQuotaUpgradesResult.isSuccess()) {
                            val getNpvrQuotaUpgradesSuccess = getNpvrQuotaUpgradesResult.value

                            Result(null, ObtainSubscribableUpgradesUseCase.buildUpgradeList(getNpvrQuotaUpgradesSuccess))
                        } else {
                            val getNpvrQuotaUpgradesError = getNpvrQuotaUpgradesResult.error

                            Result(getNpvrQuotaUpgradesError, null)
                        }
                    },
                    this::handleSubscriptionPackagesList
            )

            else -> {
            }
        }
    }

    /**
     * Every request started by loadUpgrades uses this as its consumer, so the Result from each
     * branch arrives here.
     */
    private fun handleSubscriptionPackagesList(subscriptionPackagesResult: Result<SubscriptionsError, List<OperatorPackage?>?>) {
        val subscriptionPackages = subscriptionPackagesResult.value
        val isSubscriptionPackagesSuccess = subscriptionPackagesResult.isSuccess()

        // On success, the first element decides the empty state: a null list, an empty list or a
        // null first entry all show no packages, so [null, p] shows none even though p exists.
        if (isSubscriptionPackagesSuccess) {
            // Check if upgrade packages exist
            if (subscriptionPackages == null || subscriptionPackages.isEmpty() || subscriptionPackages[0] == null) {
                view.showNoPackages()
            } else if (subscriptionPackages.size <= 1) {
                // This point is reached only with exactly one element, which the check above
                // already proved non-null, so the let below always runs.
                val operatorPackage = subscriptionPackages[0]

                operatorPackage?.let {
                    // The package's available flag picks which of the two single-package screens
                    // is shown.
                    if (operatorPackage.available) view.showAvailablePackage(operatorPackage) else view.showUnavailablePackage(operatorPackage)
                }
            } else {
                // Two or more entries are shown as a list, passed as they are, and entries after
                // the first may still be null.
                view.showPackageList(subscriptionPackages)
            }
        } else {
            val subscriptionsError = subscriptionPackagesResult.error
            // The error goes to the view without inspection, and nothing here checks whether it is
            // null.
            view.showSubscriptionsError(subscriptionsError)
        }
    }

    // A chosen package opens its screen, where it is subscribed as an upgrade is: PIN, then billing.
    override fun subscribeSubscriptionOption(operatorPackage: OperatorPackage) = view.onPackageSubscribed(operatorPackage)

    // A dynamic NPVR quota option is subscribed as the package of its id.
    override fun subscribeDynamicNpvrQuota(subscribableId: String) =
            view.onPackageSubscribed(OperatorPackage().apply { name = subscribableId })
}

// The package types offered for a broadcast service, for VOD services and of a type.
@Suppress("UNCHECKED_CAST")
private fun SubscriptionsRepository.getPackageTypesForPackage(serviceId: String) =
        fetchBroadcastSubscriptions(serviceId) as Result<SubscriptionsError, MutableList<OperatorPackageType>>

/**
 * The cast is unchecked because generic arguments are erased at runtime, so a result that holds
 * other element types fails only later, with a ClassCastException where an element is read as
 * OperatorPackageType.
 */
@Suppress("UNCHECKED_CAST")
private fun SubscriptionsRepository.getPackageTypesForPackages(serviceIds: List<String>) =
        fetchVodSubscriptions(serviceIds) as Result<SubscriptionsError, MutableList<OperatorPackageType>>

/**
 * This helper serves the NPVR, NPVR_QUOTA_UPGRADE and CATCHUP lookups, and the list it returns is
 * mutable because the catch-up branch removes its matched entry from it.
 */
@Suppress("UNCHECKED_CAST")
private fun SubscriptionsRepository.getPackageTypesForType(type: SubscriptionType) =
        fetchSubscriptionsByType(type) as Result<SubscriptionsError, MutableList<OperatorPackageType>>
