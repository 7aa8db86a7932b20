package tv.mirada.iris.android.player.model

import android.graphics.Bitmap
import android.net.Uri

/**
 * One image of a DASH thumbnails track: a grid of [horizontalTiles] x [verticalTiles] thumbnails,
 * [width] x [height] pixels in all, covering [durationUs] of media from [timeUs]. [bitmap] is set
 * once the image has been fetched.
 */
class DashThumbnailsTile(
    val uri: Uri,
    val durationUs: Long,
    val timeUs: Long,
    val verticalTiles: Int,
    val horizontalTiles: Int,
    val width: Int,
    val height: Int
) {
    var bitmap: Bitmap? = null
}
