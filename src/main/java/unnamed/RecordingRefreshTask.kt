package unnamed

import android.view.View
import tv.mirada.iris.android.androidinterface.service.RecordingService
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment

/**
 * Work on [target] with the flag [flag], chosen by [index]:
 * 1, RecordingService and whether the refresh is forced: the service fetches the user's
 * recordings again and keeps them as its cached list (every fetch goes to the platform, so the
 * flag changes nothing);
 * 2, MyDownloadsFragment and whether it has downloads: the loading and refreshing end, and the
 * grid shows only when there are downloads.
 */
class RecordingRefreshTask(
    private val index: Int,
    private val target: Any,
    private val flag: Boolean
) : Runnable {

    override fun run() {
        when (index) {
            1 -> (target as RecordingService).refreshRecordings()
            2 -> with((target as MyDownloadsFragment).binding) {
                loadingView.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                gridView.visibility = if (flag) View.VISIBLE else View.GONE
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
