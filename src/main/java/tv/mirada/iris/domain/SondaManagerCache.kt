package tv.mirada.iris.domain

/**
 * The sonda state that SondaManager keeps between runs, stored as JSON: whether it was active, its
 * end time and the time of the next publication (milliseconds, 0 when none).
 */
class SondaManagerCache {
    var active: Boolean = false
    var endTime: Long = 0
    var nextPublishTime: Long = 0
}
