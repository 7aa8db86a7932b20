package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.BookmarkService
import tv.mirada.iris.android.androidinterface.service.ServiceException

/**
 * Takes a bookmark out of the viewer's list (continue watching) by deleting it on the platform.
 */
class ExcludeBookmarkUseCase(private val bookmarkService: BookmarkService) {

    /**
     * Throws ServiceException when the platform refuses, so the caller's error path runs.
     */
    fun execute(bookmarkId: Int) {
        val result = bookmarkService.dataSource.deleteBookmarkById(bookmarkId)
        if (!result.isSuccessful()) {
            throw ServiceException(result.httpCode, result.throwable)
        }
        bookmarkService.refresh()
    }
}
