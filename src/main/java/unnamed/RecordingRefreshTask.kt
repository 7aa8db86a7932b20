package unnamed

import tv.mirada.iris.android.androidinterface.service.RecordingService

/**
 * Work on [target] with the flag [flag], chosen by [index]:
 * 1, RecordingService and whether the refresh is forced: the service fetches the user's
 * recordings again and keeps them as its cached list (every fetch goes to the platform, so the
 * flag changes nothing).
 */
class RecordingRefreshTask(
    private val index: Int,
    private val target: Any,
    private val flag: Boolean
) : Runnable {

    override fun run() {
        when (index) {
            1 -> (target as RecordingService).refreshRecordings()
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
