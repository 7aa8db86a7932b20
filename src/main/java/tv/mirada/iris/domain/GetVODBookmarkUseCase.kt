package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.BookmarkRepository

/**
 * Reads the bookmarks of VOD programmes from the bookmark repository.
 */
class GetVODBookmarkUseCase(val repository: BookmarkRepository)
