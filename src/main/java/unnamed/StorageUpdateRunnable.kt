package unnamed

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment

/**
 * Draws the storage tab's chart of the downloads screen: space used by other data, by downloads,
 * and free, as the storage view splits it.
 */
class StorageUpdateRunnable(
    private val fragment: MyDownloadsFragment,
    private val totalCapacity: Long,
    private val freeBytes: Long,
    private val downloadsBytes: Long
) : Runnable {

    override fun run() {
        with(fragment.binding.lyStorage.myStuffStoragePiechart) {
            clear()
            addSlice((totalCapacity - freeBytes - downloadsBytes).coerceAtLeast(0).toFloat(), R.color.dnp_capacity_used1_color)
            addSlice(downloadsBytes.toFloat(), R.color.dnp_capacity_used2_color)
            addSlice(freeBytes.toFloat(), R.color.dnp_capacity_used3_color)
            invalidate()
        }
    }
}
