package unnamed

import android.graphics.drawable.Drawable
import java.net.URL
import tv.mirada.iris.screens.mydownloads.MyDownloadsAdapter

/**
 * Loads an image off the main thread, chosen by [index]:
 * 5, a cell background of the downloads list ([owner] the MyDownloadsAdapter): the image at [url]
 * with its url; a failed load gives a null image, which the list keeps so it isn't tried again.
 */
class ImageLoadListener(
    private val url: String,
    private val owner: Any,
    private val index: Int
) : () -> Pair<String, Drawable?> {

    override fun invoke(): Pair<String, Drawable?> = when (index) {
        5 -> {
            owner as MyDownloadsAdapter
            url to runCatching { URL(url).openStream().use { Drawable.createFromStream(it, url) } }.getOrNull()
        }
        else -> throw IllegalArgumentException("Unknown task $index")
    }
}
