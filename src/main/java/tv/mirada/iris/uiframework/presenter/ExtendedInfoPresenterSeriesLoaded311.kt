/*
 * A callback that, given a resolved VOD programme, starts delivery through the wireframe with the
 * bookmark's session settings and the stored content's bookmark position.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.ExternalBookmark
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.uiframework.domain.InfoContent

internal class ExtendedInfoPresenterSeriesLoaded311(
    private val presenter: ExtendedInfoPresenter,
    private val bookmark: ExternalBookmark,
    private val content: InfoContent
) : kotlin.jvm.functions.Function1<tv.mirada.iris.android.androidinterface.model.VODProgramme,kotlin.Unit> {
    override fun invoke(programme: VODProgramme) {
        // The position comes from the content's bookmark, not the passed bookmark, and is null
        // when the content has none.
        presenter.wireframe.navigateToDelivery(programme,
            bookmark.sessionSettings, content.bookmark?.position,
            false)
    }
}
