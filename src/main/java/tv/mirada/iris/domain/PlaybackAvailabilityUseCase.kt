package tv.mirada.iris.domain

/**
 * Timestamps (milliseconds) that bound a playout of an event's stream.
 */
interface PlaybackAvailabilityUseCase {
    fun getBaseTime(): Long

    fun getMaxTime(): Long

    fun getCurTime(): Long

    fun getMinTime(): Long
}
