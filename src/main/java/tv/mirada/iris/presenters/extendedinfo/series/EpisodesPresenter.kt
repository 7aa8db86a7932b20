/*
 * Keeps one season's episodes in a list that grows page by page, with the season, the last page
 * read and the hasMore flag as shared state. loadEpisodes resets that state and starts page 0.
 * loadPage fetches on the executor and appends the result. loadMore asks for the page after the
 * last one stored, and does nothing until loadEpisodes has set a season. A generation counter and
 * the season's identity decide whether a finished fetch still applies, so a reload or a new season
 * discards results still in flight. Bookmark updates swap entries in place, and each change
 * redraws the whole list.
 */
package tv.mirada.iris.presenters.extendedinfo.series

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.domain.GetSeriesEpisodesUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.presenters.model.ElementsNode

/**
 * Loads a season's episodes through GetSeriesEpisodesUseCase, PAGE_SIZE at a time (every page
 * in full view), and shows them as nodes. While started it reloads the season when the user
 * service reports a change.
 */
class EpisodesPresenter(
    private val view: EpisodesContract.View,
    private val executor: MiradaExecutor,
    private val nodeListBuilder: NodeListBuilder,
    private val seriesEpisodesUseCase: GetSeriesEpisodesUseCase,
    private val userServiceRegistration: SingleServiceListenerRegistrationUseCase
) : EpisodesContract.Presenter, ServiceNotificationListener {

    private var season: Content? = null
    private var fullView = false
    private var page = 0
    private var hasMore = false
    private var loading = false
    /**
     * Raised by every loadEpisodes. A fetch keeps the value it started with and applies its result
     * only if the value still matches.
     */
    private var generation = 0
    private val episodes = ArrayList<Content>()

    override fun get(index: Int): Content? = episodes.getOrNull(index)

    override fun loadEpisodes(season: Content, fullView: Boolean) {
        this.season = season
        this.fullView = fullView
        page = 0
        generation++
        episodes.clear()
        view.showLoading()
        loadPage(season, 0)
    }

    override fun loadMore() {
        val season = season ?: return
        // hasMore turns true only after a full page arrives outside full view. The loading flag
        // keeps a second request for the same next page from starting while one is pending.
        if (hasMore && !loading) {
            view.showLoading()
            loadPage(season, page + 1)
        }
    }

    /**
     * A season without an id loads nothing.
     */
    private fun loadPage(season: Content, pageToLoad: Int) {
        val seasonId = season.id ?: return
        val gen = generation
        loading = true
        executor.execute(view.getLifecycle(), {
            // Example with PAGE_SIZE 12 and a 29-episode season: pages 0, 1 and 2 return 12, 12
            // and 5 episodes. The loop stops at the short page and all 29 arrive in one result.
            if (fullView) {
                // Every page, until one comes back short
                val all = ArrayList<Content>()
                var p = pageToLoad
                do {
                    val next = seriesEpisodesUseCase.getEpisodes(seasonId, p++, PAGE_SIZE)
                    all.addAll(next)
                } while (next.size >= PAGE_SIZE)
                all
            } else {
                seriesEpisodesUseCase.getEpisodes(seasonId, pageToLoad, PAGE_SIZE)
            }
        }, { loaded ->
            // A season picked or reloaded meanwhile makes this result stale
            if (season === this.season && gen == generation) {
                loading = false
                page = pageToLoad
                // Example outside full view: a 24-episode season gives hasMore true after page 1
                // (12 items). One more request follows, page 2 returns 0 episodes, and paging
                // ends.
                hasMore = !fullView && loaded.size >= PAGE_SIZE
                episodes.addAll(loaded)
                showEpisodes()
            }
        })
    }

    override fun updateBookmarks(bookmarks: List<Content>) {
        var changed = false
        // Each bookmark replaces only the first episode with the same non-null id. Bookmarks with
        // no match change nothing and cause no redraw.
        bookmarks.forEach { bookmark ->
            val index = episodes.indexOfFirst { it.id != null && it.id == bookmark.id }
            if (index >= 0) {
                episodes[index] = bookmark
                changed = true
            }
        }
        if (changed) {
            showEpisodes()
        }
    }

    private fun showEpisodes() {
        view.showEpisodes(episodes.mapIndexed { index, content -> toNode(content, index) }, hasMore)
    }

    private fun toNode(content: Content, index: Int): ElementsNode {
        // The cell's ordinal is its position in episodes, so an index reported by the view maps
        // back through get.
        val cell = ElementsCell(
            ElementsCell.Type.CELL,
            index,
            imageLocator = content.images?.getTemplateLocator(Images.Type.SNAPSHOT),
            imageType = Images.Type.SNAPSHOT,
            title = content.title,
            episodeTitle = content.episodeTitle,
            parentalRating = content.parentalRating,
            contentId = content.id,
            seasonNumber = content.seasonNumber,
            episodeNumber = content.episodeNumber,
            // Selecting the cell opens the episode (EpisodesView hands it to the details screen).
            select = ElementsSelectAction(
                ElementsSelectAction.Type.VOD, ElementsContext.VOD,
                null, null, null, null, null, null, null, null, null, null
            )
        )
        return nodeListBuilder.buildNode(cell, false)
    }

    override fun start() {
        userServiceRegistration.registerListener(this)
    }

    override fun stop() {
        userServiceRegistration.removeListener(this)
    }

    override fun onServiceNotification(service: String, command: String) {
        // Any user-service notification restarts from page 0, dropping the pages that loadMore
        // added.
        season?.let { loadEpisodes(it, fullView) }
    }

    companion object {
        const val PAGE_SIZE = 12
    }
}
