package tv.mirada.iris.domain.playable

import android.media.MediaDrm
import com.google.android.exoplayer2.C
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.SupportedStreamCombination

/**
 * Picks, from the packaging/DRM combinations a multi-rights playable offers, the first one this
 * device can play: DASH or HLS packaging (the player's formats), clear or a DRM scheme the device
 * supports (Widevine or PlayReady through MediaDrm, AES for HLS).
 */
class FindSupportedStreamCombinationUseCaseImpl {

    /**
     * Null when [playable] is not multi-rights or none of its combinations is supported.
     */
    fun findSupportedStreamCombination(playable: Playable?): SupportedStreamCombination? {
        val multiRights = playable as? MultiRightsPlayable ?: return null
        for (combination in multiRights.streamCombinations) {
            val packaging = combination.packaging ?: continue
            if (packaging != Playable.Packaging.DASH && packaging != Playable.Packaging.HLS) {
                continue
            }
            val drm = combination.drms?.firstOrNull { isDrmSupported(it, packaging) } ?: continue
            return SupportedStreamCombination(packaging, drm)
        }
        return null
    }

    private fun isDrmSupported(drm: Playable.DRM?, packaging: Playable.Packaging): Boolean = when (drm) {
        Playable.DRM.CLEAR -> true
        Playable.DRM.WV -> isCryptoSchemeSupported(C.WIDEVINE_UUID)
        Playable.DRM.PR -> isCryptoSchemeSupported(C.PLAYREADY_UUID)
        Playable.DRM.AES -> packaging == Playable.Packaging.HLS
        else -> false
    }

    private fun isCryptoSchemeSupported(uuid: java.util.UUID): Boolean = try {
        MediaDrm.isCryptoSchemeSupported(uuid)
    } catch (e: Exception) {
        false
    }
}
