package tv.mirada.iris.android.player.model

/**
 * The quality of a cable (DVB-C) reception: the decoders' and the demodulator's readings, each
 * null when the tuner gives none.
 */
interface PlayerCableStatus {
    fun getCodecQualityInfo(): CodecQualityInfo?

    fun getModulationQualityInfo(): ModulationQualityInfoData?
}
