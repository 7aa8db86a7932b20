/*
 * A no-argument callback that sends the wireframe to the stored content's own page in VOD scope,
 * with no programme passed along.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.uiframework.domain.InfoContent

internal class ExtendedInfoPresenterSeriesLoaded12(
    private val content: InfoContent,
    private val presenter: ExtendedInfoPresenter
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        presenter.wireframe.navigateToContent(content.content, null, ExtendedInfoContract.Scope.VOD)
    }
}
