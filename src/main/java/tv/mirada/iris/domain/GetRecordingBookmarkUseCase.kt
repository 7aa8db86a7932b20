package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.BookmarkRepository

/**
 * Reads the bookmarks of recordings from the bookmark repository.
 */
class GetRecordingBookmarkUseCase(val repository: BookmarkRepository)
