package unnamed

import android.graphics.drawable.Drawable
import tv.mirada.iris.screens.mydownloads.MyDownloadsAdapter

/**
 * A result for the row at [position], chosen by [index]:
 * 4, a loaded cell background (url and image, from ImageLoadListener) of the downloads list
 * ([owner] the MyDownloadsAdapter): kept in its cache, and the row is drawn again.
 */
class IntValueAction(
    private val position: Int,
    private val index: Int,
    private val owner: Any
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (index) {
            4 -> {
                val adapter = owner as MyDownloadsAdapter
                val (url, drawable) = value as Pair<String, Drawable?>
                adapter.drawableCache[url] = drawable
                adapter.notifyItemChanged(position)
            }
            else -> throw IllegalArgumentException("Unknown action $index")
        }
    }
}
