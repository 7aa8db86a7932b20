package tv.mirada.iris.android.player.model

import android.graphics.Bitmap

/**
 * One thumbnail tile of the seek bar: its picture, how long it covers and where it starts (us).
 */
class Thumbnail(
    val bitmap: Bitmap,
    val duration: Long,
    val position: Long,
    val width: Int,
    val height: Int
)
