package unnamed

import tv.mirada.iris.android.MiradaCallback
import tv.mirada.iris.android.MiradaRequest
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.televisa.upgrade.UpgradesPresenter

/**
 * The upgrades query of an UpgradesFragment: run in the background, it asks [presenter]'s use
 * case for the upgrades offered; back on the UI thread it shows them, the empty state when there
 * are none, or the error.
 */
class PresenterCallback2(private val presenter: UpgradesPresenter) :
    MiradaRequest<Any?, ArrayList<OperatorPackage>>,
    MiradaCallback<Any?, ArrayList<OperatorPackage>> {

    @Suppress("UNCHECKED_CAST")
    override fun execute(): Result<Any?, ArrayList<OperatorPackage>> =
        presenter.useCase.subscribableUpgrades as Result<Any?, ArrayList<OperatorPackage>>

    override fun onResult(result: Result<Any?, ArrayList<OperatorPackage>>) {
        val upgrades = result.value
        when {
            !result.isSuccess() || upgrades == null -> presenter.delegate.showError()
            upgrades.isEmpty() -> presenter.delegate.showEmpty()
            else -> presenter.delegate.showUpgrades(upgrades)
        }
    }
}
