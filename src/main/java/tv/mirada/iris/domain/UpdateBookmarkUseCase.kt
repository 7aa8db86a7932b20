package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.service.BookmarkService

/**
 * Saves the resume position of a bookmark on the platform while content plays.
 */
class UpdateBookmarkUseCase(private val bookmarkService: BookmarkService) {

    /**
     * Stores [position] (seconds) with the bookmark and its session settings. A null position means
     * the content was watched to the end: the bookmark is deleted, so it leaves the viewer's list.
     * Runs the platform calls on the calling thread.
     */
    fun execute(bookmark: Bookmark, position: Int?) {
        if (position == null) {
            val bookmarkId = bookmark.id ?: return
            val result = bookmarkService.dataSource.deleteBookmarkById(bookmarkId)
            if (result.isSuccessful()) {
                bookmark.id = null
                bookmarkService.refresh()
            }
            return
        }
        bookmark.position = position
        bookmarkService.saveBookmark(bookmark, bookmark.sessionSettings)
    }
}
