/*
 * A no-argument callback that opens extended info for the stored item's series id and title in the
 * given scope, passed as the completion action of a parental prompt.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.Content

internal class ExtendedInfoPresenterSeriesSelected211(
    private val presenter: ExtendedInfoPresenter,
    private val content: Content,
    private val scope: ExtendedInfoContract.Scope
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        presenter.wireframe.navigateToExtendedInfo(content.seriesId,content.title,scope)
    }
}
