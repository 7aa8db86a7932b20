/*
 * A PlayerCableStatus that reports no cable quality data: both the codec and the modulation
 * getters return null, so callers must handle missing readings.
 */
package tv.mirada.iris.android.player.tif

import tv.mirada.iris.android.player.model.CodecQualityInfo
import tv.mirada.iris.android.player.model.ModulationQualityInfoData
import tv.mirada.iris.android.player.model.PlayerCableStatus

class TifDvbServiceStatusMCableStatus : PlayerCableStatus {
    override fun getCodecQualityInfo(): CodecQualityInfo? {
        return null
    }

    override fun getModulationQualityInfo(): ModulationQualityInfoData? {
        return null
    }
}
