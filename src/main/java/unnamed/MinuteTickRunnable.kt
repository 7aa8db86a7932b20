package unnamed

import tv.mirada.iris.screens.elements.template.TemplateHandheldComponentView

/**
 * A tick that runs every minute on [target], chosen by [index]:
 * 3, a TemplateHandheldComponentView: its cells work out their schedule texts (progress, time
 * left) again, and the next tick is posted a minute later on the view's handler, which the view
 * empties when it is detached.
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
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }

    private companion object {
        const val MINUTE_MS = 60_000L
    }
}
