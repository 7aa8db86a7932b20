package tv.iris.logger

/**
 * The sonda (remote logging) state that the logger reads: which status it follows, whether it is
 * running, the hardware id, and the end time (0 when none).
 */
interface SondaStatusProvider {
    var type: SondaType
    val running: Boolean

    fun hardwareId(): String

    /**
     * Persists the sonda state, with the given time as the latest publication.
     */
    fun updateCache(timestamp: Long)

    /**
     * Stops the sonda without telling the callback of a status change.
     */
    fun deactivate()

    fun getEndTime(): Long
}
