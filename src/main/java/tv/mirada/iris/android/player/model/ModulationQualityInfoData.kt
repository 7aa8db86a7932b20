package tv.mirada.iris.android.player.model

/**
 * The demodulator's quality readings of a cable reception (PlayerCableStatus).
 */
class ModulationQualityInfoData
