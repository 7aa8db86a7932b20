/*
 * Parses JSON with Gson into ContentDto and maps it with toContent, then checks which fields come
 * from the content itself and which come from its chain of parents. An episode's series id and
 * title come from its grandparent and its season id from its parent, while its id, type, title and
 * numbers stay its own. Content without parents, whether a standalone film or a series, gets no
 * series or season fields.
 */
package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings

/** A content's parents (season, series) name what it belongs to; its own fields are its own. */
class ContentParentsMappingTest {

    /**
     * Only the base URL of the connection settings is given; every other setting is null.
     */
    private fun map(json: String) = Gson().fromJson(json, ContentDto::class.java).toContent(PlatformConnectionSettings("http://localhost/", null, null, null, null, null, null, null, null))

    @Test
    fun anEpisodeKeepsItsSeriesAndSeasonAndNumbers() {
        val episode = map("""{"id":"ep2","type":"EPISODE","title":"The Storm","seasonNumber":1,"episodeNumber":2,
            "parent":{"id":"sea1","type":"SEASON","title":"Season 1","seasonNumber":1,
            "parent":{"id":"ser1","type":"SERIES","title":"Harbour Lights"}}}""")
        assertEquals(listOf("ep2", Content.Type.EPISODE, "The Storm"), listOf(episode.id, episode.type, episode.title))
        assertEquals(listOf("ser1", "Harbour Lights", "sea1"), listOf(episode.seriesId, episode.seriesTitle, episode.seasonId))
        // Season and episode numbers come out as strings, and episodeTitle repeats the episode's
        // own title.
        assertEquals(listOf("1", "2", "The Storm"), listOf(episode.season, episode.episode, episode.episodeTitle))
    }

    @Test
    fun contentWithoutParentsBelongsToNoSeries() {
        val film = map("""{"id":"vod1","type":"STANDALONE","title":"The Long Road"}""")
        // With no parent, every series and season field is null, and so is episodeTitle.
        assertEquals(listOf(null, null, null, null), listOf(film.seriesId, film.seriesTitle, film.seasonId, film.episodeTitle))
        val series = map("""{"id":"ser1","type":"SERIES","title":"Harbour Lights"}""")
        // A series is not treated as belonging to itself, so its seriesId stays null.
        assertEquals(listOf(null, null), listOf(series.seriesId, series.episodeTitle))
    }
}
