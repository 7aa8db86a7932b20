/*
 * Holds a fixed number of item slots, all null at first, and loads them lazily page by page.
 * getItem maps an index to its page. If that page is neither loaded nor pending, getItem marks it
 * pending and calls pageLoader. replacePage fills the slots and moves the page from pending to
 * loaded. reset forgets page state but keeps stored items, so old values still show while pages
 * load again.
 */
package tv.mirada.iris.presenters

import kotlin.math.floor

class PaginatedAdapterController<E>(
    var itemCount: Int,
    private val pageSize: Int,
    private val pageLoader: (newPage: Int) -> Unit,
) {

    @Suppress("JoinDeclarationAndAssignment")
    private val items: ArrayList<E?>
    private val pendingPages: MutableSet<Int> = hashSetOf()
    private val loadedPages: MutableSet<Int> = hashSetOf()

    init {
        items = ArrayList(itemCount)
        repeat(itemCount) {
            items.add(null)
        }
    }

    /**
     * Writes into the slots that start at pageNum * pageSize and skips any index at or past
     * itemCount. For example, with pageSize 20, page 2 with 20 items fills indices 40 to 59 and
     * returns 40 until 60.
     */
    fun replacePage(pageNum: Int, newItems: List<E>): IntRange {
        val firstIndex = pageNum * pageSize
        val count = if (pageSize < newItems.size) pageSize else newItems.size
        for (i in 0 until count) {
            if (firstIndex + i < itemCount) {
                items[firstIndex + i] = newItems.getOrNull(i)
            }
        }
        if (newItems.size < pageSize) {
            val start = newItems.size
            val end = if (pageSize <= newItems.size) pageSize else newItems.size
            for (i in start until end) {
                items[firstIndex + i] = newItems.last()
            }
            firstIndex + (newItems.size)
        }
        loadedPages += pageNum
        pendingPages -= pageNum
        return firstIndex until (firstIndex + newItems.size)
    }

    fun reset() {
        loadedPages.clear()
        pendingPages.clear()
    }

    fun getItem(index: Int): E? {
        if (index < itemCount) {
            // With pageSize 20, index 45 maps to page 2. Each page is requested once until
            // replacePage or reset runs.
            val page = floor(index.toDouble() / pageSize).toInt()
            if (!loadedPages.contains(page) && !pendingPages.contains(page)) {
                pendingPages += page
                pageLoader(page)
            }
            return items.getOrNull(index)
        }
        return null
    }

}
