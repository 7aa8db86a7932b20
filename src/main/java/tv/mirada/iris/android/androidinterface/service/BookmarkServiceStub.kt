/*
 * No-op `BookmarkRepository`. Every write does nothing, `saveBookmark` and `getSeriesBookmark`
 * return null, and each lookup returns a new empty list, so callers can use it in place of
 * `BookmarkService` without a server or storage.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.service.BookmarkRepository.SeriesBookmarkScope

class BookmarkServiceStub : BookmarkRepository, Service("BookmarkServiceStub", 0) {

    /**
     * Null is also what `BookmarkService` returns when no user is signed in or the post fails.
     */
    override fun saveBookmark(bookmark: Bookmark, settings: SessionSettings?): Int? {
        return null
    }

    override fun updateSettingsById(id: Int?, settings: SessionSettings, occurrence: String?) {}

    override fun refresh() {}

    override fun deleteBookmark(contentId: String?, bookmarkId: String?) {}

    override fun findBookmarks(programId: String?, profileId: String?): ArrayList<Bookmark> {
        return arrayListOf()
    }

    override fun getSeriesBookmark(seriesId: String, scope: SeriesBookmarkScope?, bookmarkID: Int?): SeriesBookmark? {
        return null
    }

    override fun getBookmarksForContent(contentId: String?): ArrayList<Bookmark> {
        return arrayListOf()
    }

    override fun findBookmarksForProfile(programId: String?, contentId: String): ArrayList<Bookmark> {
        return arrayListOf()
    }

    override fun removeBookmark(bookmark: Bookmark) {}

    override fun updateBookmarkSettings(bookmark: Bookmark, settings: SessionSettings?) {}
}
