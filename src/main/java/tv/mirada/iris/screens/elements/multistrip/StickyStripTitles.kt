/*
 * Declares queries, keyed by cell index, for finding sticky strip titles, strip starts and
 * offsets.
 */
package tv.mirada.iris.screens.elements.multistrip

interface StickyStripTitles {
    val stickyTitles: ArrayList<*>

    fun isSticky(cellIndex: Int) : Boolean
    fun getTitleMap(cellIndex: Int, cellPosition: Int): HashMap<*, *>?
    fun getTitleIndex(cellIndex: Int) : Int
    fun getStripStart(cellIndex: Int) : Int
    fun getStripOffset(cellIndex: Int) : Int
}
