package tv.mirada.iris.uiframework.view

import android.util.Size

/**
 * getItemSize takes no position, so the grid gives every cell the same size.
 */
interface InspireGridAdapterInterface {
    /**
     * Called when the focus moves within the grid.
     */
    fun onFocusMoved()
    /**
     * Get the size of the items rendered in this grid.
     */
    fun getItemSize(): Size
}
