package tv.mirada.iris.uiframework.components

import tv.mirada.iris.android.androidinterface.model.Event

/**
 * The live event that a cell can preview.
 */
data class CellPreview(val event: Event)
