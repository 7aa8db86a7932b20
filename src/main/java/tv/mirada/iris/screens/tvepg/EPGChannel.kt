package tv.mirada.iris.screens.tvepg

/**
 * One row of the guide grid: its events in time order, and the item that draws its header.
 */
interface EPGChannel {
    val events: List<EPGEvent>
    val item: Any?
}
