package tv.mirada.iris.domain.playable

import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.uiframework.utils.CoreDeliveryModule

/**
 * A multi-rights playable is available on this device when the device supports one of its stream
 * combinations (packaging and DRM); a streaming one (clear http or local asset) when it has a URL;
 * any other when it has a URL and is not of a type restricted to set-top boxes.
 */
class PlayableAvailabilityUseCaseImpl(
    private val findSupportedStreamCombinationUseCase: FindSupportedStreamCombinationUseCaseImpl
) {

    fun isAvailable(playable: Playable?): Boolean = when (playable) {
        null -> false
        is MultiRightsPlayable -> findSupportedStreamCombinationUseCase.findSupportedStreamCombination(playable) != null
        // A streaming playable is built only for a clear http stream or a local asset, which this
        // device plays itself whatever its rights type says (CLEAR is among the restricted ones).
        is StreamingPlayable -> playable.url != null
        else -> playable.url != null && !CoreDeliveryModule.isRestrictedContent(playable)
    }
}
