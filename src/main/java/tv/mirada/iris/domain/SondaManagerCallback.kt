package tv.mirada.iris.domain

/**
 * Told by SondaManager when sonda mode starts or stops for the user, and when its state changes.
 */
interface SondaManagerCallback {
    fun onStarted()

    fun onStopped()

    fun onStatusChanged()
}
