package unnamed

import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.televisa.live.LiveTVFragment

/**
 * The PIN was given for [event] on a live TV screen ([target]), chosen by [index]:
 * 0, a LiveTVFragment: the event's details are opened.
 */
class ParentalOverrideListener(
    private val target: Any?,
    private val event: Event,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        when (index) {
            0 -> (target as LiveTVFragment).showExtendedInfo(event)
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
