/*
 * Declares how bookmarks are stored, looked up, updated and removed, mostly keyed by profile and
 * content ids. It also covers series bookmark lookup, a refresh call and listener registration for
 * changes.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark
import tv.mirada.iris.android.androidinterface.model.SessionSettings

interface BookmarkRepository {
    fun deleteBookmark(profileId: String?, contentId: String?)
    fun findBookmarks(profileId: String?, contentId: String?): ArrayList<Bookmark>
    fun findBookmarksForProfile(profileId: String?, date: String): ArrayList<Bookmark>
    fun getBookmarksForContent(id: String?): ArrayList<Bookmark>
    fun getSeriesBookmark(seriesId: String, scope: SeriesBookmarkScope?, season: Int?): SeriesBookmark?
    fun refresh()
    fun addListener(listener: ServiceListener): Boolean
    fun removeBookmark(bookmark: Bookmark)
    fun saveBookmark(bookmark: Bookmark, settings: SessionSettings?): Int?
    fun removeListener(listener: ServiceListener)
    fun updateBookmarkSettings(bookmark: Bookmark, settings: SessionSettings?)
    fun updateSettingsById(id: Int?, settings: SessionSettings, profileId: String?)

    /**
     * Narrows getSeriesBookmark to one kind of content source. The scope parameter is nullable, so
     * callers may leave it out.
     */
    enum class SeriesBookmarkScope {
        VOD, CATCHUP, PVR
    }
}
