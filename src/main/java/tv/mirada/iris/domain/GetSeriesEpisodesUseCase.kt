package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.FilteredContentParams
import tv.mirada.iris.android.androidinterface.model.SeasonContent
import tv.mirada.iris.android.androidinterface.service.ContentService
import tv.mirada.iris.android.androidinterface.service.UserService

/**
 * The episodes of a series' seasons, page by page, from the content service.
 */
class GetSeriesEpisodesUseCase(
    private val contentService: ContentService,
    private val userService: UserService
) {

    /**
     * One page of the episodes of the season (or series) with this id; empty when the service has
     * none or fails.
     */
    fun getEpisodes(seasonId: String, page: Int, pageSize: Int): List<Content> {
        val params = FilteredContentParams().apply {
            contentId = seasonId
            this.page = page
            deliveryLimitParams = DeliveryLimitParams.of(pageSize, pageSize, pageSize)
        }
        return try {
            contentService.fetchContentList(params)?.list.orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * The first episode of the series' first season, or null when there is none (or no user is
     * logged in).
     */
    fun getFirstAvailableEpisode(series: Content): Content? {
        val seriesId = series.id ?: return null
        if (!userService.isLoggedIn()) {
            return null
        }
        val seasons = (contentService.getSerie(seriesId, null).value as? List<*>)
            ?.filterIsInstance<SeasonContent>()
        val seasonId = seasons?.firstOrNull()?.id ?: seriesId
        return getEpisodes(seasonId, 0, 1).firstOrNull()
    }
}
