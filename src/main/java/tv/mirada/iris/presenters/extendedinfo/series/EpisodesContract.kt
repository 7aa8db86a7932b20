package tv.mirada.iris.presenters.extendedinfo.series

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.presenters.model.ElementsNode

/**
 * The episodes grid of a series' details: the view shows one season's episodes, the presenter
 * loads them page by page.
 */
interface EpisodesContract {

    interface View {
        /** Whether the view is still on screen; results arriving later are dropped. */
        fun getLifecycle(): MiradaLifecycle

        fun showLoading()

        fun showEpisodes(nodes: List<ElementsNode>, showViewMore: Boolean)
    }

    interface Presenter {
        /** The episode shown at this index, or null. */
        operator fun get(index: Int): Content?

        /** Loads the first page of the season's episodes (all of them when fullView). */
        fun loadEpisodes(season: Content, fullView: Boolean)

        /** Loads the next page of the season shown. */
        fun loadMore()

        /** Replaces the episodes shown by their bookmarked versions (same id). */
        fun updateBookmarks(bookmarks: List<Content>)

        fun start()

        fun stop()
    }
}
