package tv.mirada.iris.android.player.model

/**
 * The decoders' quality readings of a cable reception (PlayerCableStatus).
 */
class CodecQualityInfo
