package unnamed

import tv.mirada.iris.screens.elements.template.TemplateHandheldComponentView
import tv.mirada.iris.screens.tvepg.view.EPGViewImpl

/**
 * A tick that runs every minute on [target], chosen by [index]:
 * 3, a TemplateHandheldComponentView: its cells work out their schedule texts (progress, time
 * left) again, and the next tick is posted a minute later on the view's handler, which the view
 * empties when it is detached;
 * 7, an EPGViewImpl: the guide moves its focus on if the live event has ended and redraws (the
 * now bar moves), and the next tick is posted a minute later on its refresh handler, from which
 * the view removes it when it is detached.
 */
class MinuteTickRunnable(
    private val target: Any?,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            3 -> {
                val templateView = target as TemplateHandheldComponentView
                templateView.holders.forEach { it.recycle() }
                templateView.handler.postDelayed(this, MINUTE_MS)
            }
            7 -> {
                val epgView = target as EPGViewImpl
                epgView.refreshVisibleRange()
                epgView.invalidate()
                epgView.refreshHandler.postDelayed(this, MINUTE_MS)
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }

    private companion object {
        const val MINUTE_MS = 60_000L
    }
}
