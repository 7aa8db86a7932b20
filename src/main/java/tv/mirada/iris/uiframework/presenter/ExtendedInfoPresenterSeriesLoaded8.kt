/*
 * A no-argument callback that asks the presenter's recording helper to cancel recording the stored
 * content, and does nothing without a helper.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.uiframework.domain.InfoContent

internal class ExtendedInfoPresenterSeriesLoaded8(
    private val content: InfoContent,
    private val presenter: ExtendedInfoPresenter
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        presenter.recordingHelper?.cancelRecording(content.content)
    }
}
