/*
 * A no-argument callback that offers VOD subscription choices in the view, one for each
 * non-subscribed entry of the stored content, and is skipped when there is no view.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.uiframework.domain.InfoContent

internal class ExtendedInfoPresenterSeriesLoaded6(
    private val content: InfoContent,
    private val presenter: ExtendedInfoPresenter
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        presenter.getView()?.showSubscriptionOptions(SubscriptionType.VOD,content.subscriptions.nonSubscribedList.map { it.subscription })
    }
}
