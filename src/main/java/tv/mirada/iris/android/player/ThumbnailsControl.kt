/*
 * Player control for preview thumbnails: callers check hasThumbnails, then ask for a size-bounded
 * Thumbnail at a position, which may be null.
 */
package tv.mirada.iris.android.player

import tv.mirada.iris.android.androidcomponents.player.BasicPlayerUIPresenter
import tv.mirada.iris.android.player.model.Thumbnail

interface ThumbnailsControl : PlayerControl {

    fun getThumbnail(maxWidth: Int, position: Long, maxHeight: Int): Thumbnail?

    fun hasThumbnails(): Boolean

    fun setPresenter(basicPlayerUIPresenter: BasicPlayerUIPresenter)

    interface Listener {

        fun onThumbnailsChanged()
    }
}
