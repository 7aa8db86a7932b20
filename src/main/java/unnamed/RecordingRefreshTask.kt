package unnamed

/**
 * Work on [target] with the flag [flag], chosen by [index]:
 * 1, RecordingService and whether the refresh is forced: the recordings fetch and the cache it
 * fills are private to the service, so nothing is done here.
 */
class RecordingRefreshTask(
    private val index: Int,
    private val target: Any,
    private val flag: Boolean
) : Runnable {

    override fun run() {
        when (index) {
            1 -> Unit
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
