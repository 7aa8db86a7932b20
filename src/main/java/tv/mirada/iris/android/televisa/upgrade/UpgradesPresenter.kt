/*
 * Holds what the fragment needs to run the upgrades request: the delegate that shows results, its
 * lifecycle, the executor and the use case. It has no logic of its own, and the fragment reads
 * these fields directly.
 */
package tv.mirada.iris.android.televisa.upgrade

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.domain.ObtainSubscribableUpgradesUseCase

class UpgradesPresenter(
    val delegate: UpgradesPresenterDelegate,
    val lifecycle: MiradaLifecycle,
    executor: BackgroundTasksService,
    val useCase: ObtainSubscribableUpgradesUseCase
) {

    val executor: MiradaExecutor

    interface UpgradesPresenterDelegate {
        fun showEmpty()
        fun showUpgrades(operatorPackages: ArrayList<OperatorPackage>)
        fun showError()
        fun showLoading()
    }

    init {
        // The BackgroundTasksService argument is stored under the MiradaExecutor type.
        this.executor = executor
    }

}
