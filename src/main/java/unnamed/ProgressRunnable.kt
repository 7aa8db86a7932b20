package unnamed

import kotlin.math.roundToInt
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment

/**
 * Shows the percentage of the storage in use on the downloads screen's storage tab.
 */
class ProgressRunnable(
    private val fragment: MyDownloadsFragment,
    private val percentage: Float
) : Runnable {

    override fun run() {
        fragment.binding.lyStorage.myStuffStoragePercentage.text =
            fragment.getString(R.string.label_percentage, percentage.roundToInt())
    }
}
