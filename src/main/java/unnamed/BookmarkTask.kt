package unnamed

import tv.mirada.iris.domain.BookmarkUpdateHelper

/**
 * Work on a BookmarkUpdateHelper, chosen by [index]:
 * 0, the periodic tick: syncs the bookmark with the playback position;
 * 1, playback reached the end with bookmarks disabled: the bookmark is cleared as watched.
 */
class BookmarkTask(
    private val helper: BookmarkUpdateHelper,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> helper.syncBookmark()
            1 -> helper.bookmark?.let { helper.updateBookmarkUseCase.execute(it, null) }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
