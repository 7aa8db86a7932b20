package unnamed

import tv.mirada.iris.android.androidcomponents.grid.TimeAxisPhoneView

/**
 * A refresh of a time axis, chosen by [index]: 0 moves its base to now, keeping the displayed
 * time centred, and redraws it; 1 redraws it and posts itself again a minute later on the axis's
 * handler.
 */
class ViewRefreshRunnable(
    private val view: TimeAxisPhoneView,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                view.resetBaseDate()
                view.invalidate()
            }
            1 -> {
                view.invalidate()
                view.mainHandler.postDelayed(this, MINUTE_MS)
            }
            else -> throw IllegalArgumentException("Unknown refresh $index")
        }
    }

    private companion object {
        const val MINUTE_MS = 60_000L
    }
}
