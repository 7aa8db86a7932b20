/*
 * Opens the bookmarks screen for a VOD's deliveries. On devices that are neither mobile nor
 * tablet, it passes the content's own bookmark. On mobile or tablet, it fetches the VOD bookmarks
 * from the repository on the calling thread and passes the first one.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoVOD
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isTablet

internal class VodLoaded4(
        private val content: InfoContent,
        private val vod: InfoVOD,
        private val presenter: ExtendedInfoPresenter,
        private val allowResume: Boolean
) : () -> Unit {
    override fun invoke() {
        if (!(isMobile() || isTablet())) {
            presenter.wireframe.navigateToBookmarks(
                    content.vods.deliveries(),
                    content.bookmark,
                    allowResume
            )
        } else {
            // Any Throwable is wrapped as Result(e, null), so a failed fetch still navigates, with
            // a null bookmark.
            val result: Result<List<Bookmark>> = try {
                Result(null, presenter.vodBookmarkUseCase.repository.getVODBookmarks(
                        vod.vodProgramme?.id,
                        content.content.id
                ))
            } catch (e: Throwable) {
                Result(e, null)
            }
            presenter.wireframe.navigateToBookmarks(
                    content.vods.deliveries(),
                    result.data?.firstOrNull(),
                    allowResume
            )
        }
    }
}
