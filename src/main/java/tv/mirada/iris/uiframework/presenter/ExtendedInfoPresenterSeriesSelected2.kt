/*
 * A result handler that runs parental control on the fetched series content before opening it.
 * Adult-disabled content dismisses the view, blocked content asks for completion first, and
 * unblocked content opens extended info for the series.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.domain.parental.BlockingStatus

internal class ExtendedInfoPresenterSeriesSelected2(
    private val presenter: ExtendedInfoPresenter,
    private val content: Content,
    private val scope: ExtendedInfoContract.Scope
) : kotlin.jvm.functions.Function1<tv.mirada.iris.android.androidinterface.comms.Result<*, out tv.mirada.iris.android.androidinterface.model.Content>,kotlin.Unit> {
    override fun invoke(it: Result<*, out Content>) {
        val c = it.data
        // A null payload does nothing at all.
        if (c != null) {
            val view = presenter.getView()
            // The status is checked on the fetched content, but navigation uses the stored item's
            // series id and title.
            val status = presenter.parentalControl.getBlockingStatus(c)
            if (status == BlockingStatus.ADULT_DISABLED) {
                presenter.getView()?.dismiss()
            } else if (status.isBlocked) {
                // The prompt gets a callback that does the same navigation once it completes.
                presenter.getView()?.showCompletionPrompt(ExtendedInfoPresenterSeriesSelected211(presenter, content, scope))
            } else {
                presenter.wireframe.navigateToExtendedInfo(content.seriesId, content.title, scope)
            }
        }
    }
}
