/*
 * A no-argument task that fetches the content for the stored item's series id and wraps it in a
 * Result whose first argument is null.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Content

internal class ExtendedInfoPresenterSeriesSelected1(
    private val presenter: ExtendedInfoPresenter,
    private val content: Content
) : kotlin.jvm.functions.Function0<tv.mirada.iris.android.androidinterface.comms.Result<*, *>> {
    override fun invoke() =Result(null, presenter.fetchContent(content.seriesId, null))
}
