package tv.mirada.iris.screens.tvepg

/**
 * One cell of the guide grid: its span in minutes and the item that draws it. An unavailable
 * event is drawn dimmed and never takes the focus.
 */
interface EPGEvent {
    val startMinute: Int
    val endMinute: Int
    val item: Any
    val isAvailable: Boolean
        get() = true

    /**
     * Lets go of whatever the event holds once its cell is no longer drawn.
     */
    fun release()
}
