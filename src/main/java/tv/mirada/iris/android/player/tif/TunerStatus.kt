/*
 * Immutable snapshot of one tuner's readings: id, power, ber, snr and optional delivery.
 */
package tv.mirada.iris.android.player.tif

data class TunerStatus(
        val id: Int,
        val power: Double,
        val ber: Double,
        val snr: Double,
        val delivery: String?
)
