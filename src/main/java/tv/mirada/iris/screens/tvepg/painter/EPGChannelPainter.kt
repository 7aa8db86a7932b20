package tv.mirada.iris.screens.tvepg.painter

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.Drawable
import tv.mirada.iris.screens.tvepg.presenter.EPGPresenter
import tv.mirada.iris.uiframework.utils.dpToPx

/**
 * Paints, icons and measures for drawing a channel's header in the guide: the favourite star at
 * the left, the name, the status icons and the catch-up arrow at the right, and a separator on
 * the right edge. Measures are in pixels.
 */
class EPGChannelPainter(@Suppress("UNUSED_PARAMETER") epgPresenter: EPGPresenter) {

    val namePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val backgroundPaint = Paint()
    val separatorPaint = Paint()

    var favouriteOnIcon: Drawable? = null
    var favouriteOffIcon: Drawable? = null
    var catchupArrowIcon: Drawable? = null

    var favouriteLeft = px(12).toFloat()
    var favouriteTop = px(25).toFloat()
    var favouriteHeight = px(24).toFloat()

    var nameLeft = px(48).toFloat()
    var nameTop = px(17).toFloat()
    var nameWidth = px(96).toFloat()
    var nameHeight = px(40).toFloat()

    var separatorWidth = px(1).toFloat()

    var iconSize = px(20)
    var iconRightMargin = px(8)

    var arrowRightMargin = px(4).toFloat()
    var arrowHeight = px(16).toFloat()

    private fun px(dp: Int): Int = dpToPx(dp, Resources.getSystem())
}
