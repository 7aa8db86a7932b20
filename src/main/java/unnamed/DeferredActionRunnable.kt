package unnamed

import tv.iris.logger.Logger
import tv.iris.logger.model.LogAppState
import tv.iris.logger.model.Sonda

/**
 * A posted action on [first] with the values [second] and [third], chosen by [index]:
 * 8, SondaManager, Sonda and LogAppState: sends the collected logs to the sonda endpoint and
 * empties the log cache once they are accepted;
 */
class DeferredActionRunnable(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val index: Int
) : Runnable {

    constructor(index: Int, first: Any?, second: Any?, third: Any?) : this(first, second, third, index)

    override fun run() {
        when (index) {
            8 -> sendSondaLogs(second as Sonda, third as LogAppState)
            else -> throw IllegalArgumentException("Unknown action $index")
        }
    }

    private fun sendSondaLogs(sonda: Sonda, appState: LogAppState) {
        val dataAccess = Logger.sondaRequestDataAccess ?: return
        try {
            if (dataAccess.send(sonda, appState, Logger.cacheLogDataAccess.getAll())) {
                Logger.cacheLogDataAccess.deleteAll()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
