package tv.mirada.iris.screens.tvepg.painter

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import tv.mirada.iris.uiframework.utils.dpToPx

/**
 * Paints, icons and measures for drawing an event's cell in the guide: its background and
 * borders, its title, and its start-over, short-event and recording status icons. Measures are
 * in pixels.
 */
class EPGEventPainter {

    val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val dimmedTitlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val pastBackgroundPaint = Paint()
    val borderPaint = Paint()
    val focusPaint = Paint()

    var padding = px(10).toFloat()
    var borderWidth = px(1).toFloat()
    var iconSize = px(16).toFloat()
    var iconSpacing = px(6).toFloat()
    var titleHeight = 0f

    var startOverIcon: Drawable? = null
    var shortEventIcon: Drawable? = null

    /**
     * The recording status icon of the event being drawn, null when it has none.
     */
    var recordingIcon: Drawable? = null

    var conflictIcon: Drawable? = null
    var doubleConflictIcon: Drawable? = null
    var doubleFutureIcon: Drawable? = null
    var doubleOngoingIcon: Drawable? = null
    var errorIcon: Drawable? = null
    var futureIcon: Drawable? = null
    var newIcon: Drawable? = null
    var ongoingIcon: Drawable? = null
    var protectedIcon: Drawable? = null

    private fun px(dp: Int): Int = dpToPx(dp, Resources.getSystem())

    companion object {
        /**
         * Draws [icon] [size] pixels high with its top left at ([left], [top]), keeping its
         * aspect ratio.
         *
         * @return the width drawn
         */
        fun drawIcon(canvas: Canvas, icon: Drawable, left: Float, top: Float, size: Float): Float {
            val width = scaledWidth(icon, size)
            icon.setBounds(left.toInt(), top.toInt(), (left + width).toInt(), (top + size).toInt())
            icon.draw(canvas)
            return width
        }

        /**
         * Draws [icon] [size] pixels high, centred horizontally in [width] and vertically
         * between [top] and [bottom].
         */
        fun drawCenteredIcon(canvas: Canvas, icon: Drawable, top: Float, width: Float, bottom: Float, size: Float) {
            val iconWidth = scaledWidth(icon, size)
            val left = (width - iconWidth) / 2
            val iconTop = (top + bottom - size) / 2
            icon.setBounds(left.toInt(), iconTop.toInt(), (left + iconWidth).toInt(), (iconTop + size).toInt())
            icon.draw(canvas)
        }

        private fun scaledWidth(icon: Drawable, size: Float): Float =
            if (icon.intrinsicHeight > 0 && icon.intrinsicWidth > 0) {
                icon.intrinsicWidth * (size / icon.intrinsicHeight)
            } else {
                size
            }
    }
}
