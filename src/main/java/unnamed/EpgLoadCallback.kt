package unnamed

import tv.mirada.iris.android.televisa.live.LiveTVFragment

/**
 * The guide of a live TV screen has loaded, chosen by [index]:
 * 0, a LiveTVFragment: its channel rows are redrawn with the events on air.
 */
class EpgLoadCallback(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            0 -> (target as LiveTVFragment).channelAdapter?.notifyDataSetChanged()
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }
}
