package tv.mirada.iris.screens.tvepg.painter

import android.content.res.Resources
import android.graphics.Paint
import tv.mirada.iris.screens.tvepg.presenter.EPGPresenter
import tv.mirada.iris.uiframework.utils.dpToPx

/**
 * Paints and measures for the guide's time bar: the hour labels (past hours apart), the
 * background, and the ticks at the hour and the half hour. Measures are in pixels.
 */
class EPGTimeAxisPainter(val epgPresenter: EPGPresenter) {

    val hourPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val pastHourPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val backgroundPaint = Paint()
    val tickPaint = Paint()

    var labelLeft = px(4).toFloat()
    var tickWidth = px(1).toFloat()
    var hourTickHeight = px(6).toFloat()
    var halfHourTickHeight = px(3).toFloat()

    private fun px(dp: Int): Int = dpToPx(dp, Resources.getSystem())
}
