package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.BookmarkRepository

/**
 * Reads the resume and next bookmarks of a series from the bookmark repository.
 */
class GetSeriesBookmarkUseCase(val repository: BookmarkRepository)
