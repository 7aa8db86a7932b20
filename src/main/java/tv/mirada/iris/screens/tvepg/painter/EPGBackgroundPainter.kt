package tv.mirada.iris.screens.tvepg.painter

import android.content.res.Resources
import android.graphics.Paint
import tv.mirada.iris.uiframework.utils.dpToPx

/**
 * Paints and measures for the guide's background: the header strip over the channel column with
 * its divider, and a line under every channel row. Measures are in pixels.
 */
class EPGBackgroundPainter {

    val headerPaint = Paint()
    val dividerPaint = Paint()
    val rowPaint = Paint()

    var headerHeight = px(17).toFloat()
    var channelColumnWidth = px(192).toFloat()
    var dividerWidth = px(1).toFloat()
    var rowHeight = px(74).toFloat()
    var lineHeight = px(1).toFloat()

    private fun px(dp: Int): Int = dpToPx(dp, Resources.getSystem())
}
