package tv.mirada.iris.android.androidcomponents.recording

/**
 * The screen that lists the recordings under a RecordingsFilterBar: told when the bar's filter
 * status changes, it lists the recordings again as the status says.
 */
interface OnRecordingsFilterBarListener {

    /** Which recordings show: all of them, those not watched yet, or those deleted soon. */
    enum class FilterType {
        All,
        NotWatched,
        DeletedSoon
    }

    /** The order of the list: by name, or the newest first. */
    enum class SortType {
        Alpha,
        Newest
    }

    /** Which kind of recording shows: all, manual (channel and time) or of a broadcast event. */
    enum class RecType {
        All,
        Manual,
        Event
    }

    fun onFilterChanged()
}
