/*
 * Asks the presenter's view, if any, to show VOD subscriptions, listing the product from each
 * nonSubscribedList entry of the content.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.uiframework.domain.InfoContent

internal class VodLoaded6(
        private val content: InfoContent,
        private val presenter: ExtendedInfoPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.getView()?.showSubscriptions(
                subscriptionType = SubscriptionType.VOD,
                products = content.subscriptions.nonSubscribedList.map { it.product }
        )
    }
}
