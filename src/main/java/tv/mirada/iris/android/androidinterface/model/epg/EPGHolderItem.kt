package tv.mirada.iris.android.androidinterface.model.epg

/**
 * One slot of a channel row in the guide map. Minutes count from the start of the map; epgEvent
 * is null while the slot's data is not loaded.
 */
data class EPGHolderItem(
    val startMinutes: Int,
    val endMinutes: Int,
    val epgEvent: EPGEventsGrid.GridEvent?,
    val replayable: Boolean,
)
