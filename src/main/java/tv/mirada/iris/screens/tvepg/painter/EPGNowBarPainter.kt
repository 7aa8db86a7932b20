package tv.mirada.iris.screens.tvepg.painter

import android.content.res.Resources
import android.graphics.Paint
import tv.mirada.iris.screens.tvepg.presenter.EPGPresenter
import tv.mirada.iris.uiframework.utils.dpToPx

/**
 * Paint and width of the guide's now bar, in pixels.
 */
class EPGNowBarPainter(@Suppress("UNUSED_PARAMETER") epgPresenter: EPGPresenter) {

    val paint = Paint()

    var width = dpToPx(2, Resources.getSystem()).toFloat()
}
