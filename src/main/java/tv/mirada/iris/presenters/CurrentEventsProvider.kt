package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.Event

/**
 * Keeps the event airing now on each of a set of channels, and tells its listeners when one
 * changes.
 */
interface CurrentEventsProvider {

    /** The event airing now, by channel id. */
    fun getCurrentEvents(): Map<String, Event>

    fun setChannelIds(channelIds: Set<String>)

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    fun start()

    fun stop()

    interface Listener {
        fun onEventsUpdated()
    }
}
