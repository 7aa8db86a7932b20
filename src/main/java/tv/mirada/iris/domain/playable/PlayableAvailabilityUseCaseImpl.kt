package tv.mirada.iris.domain.playable

import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.uiframework.utils.CoreDeliveryModule

/**
 * A multi-rights playable is available on this device when the device supports one of its stream
 * combinations (packaging and DRM); a single-stream one when it has a URL and is not of a type
 * restricted to set-top boxes.
 */
class PlayableAvailabilityUseCaseImpl(
    private val findSupportedStreamCombinationUseCase: FindSupportedStreamCombinationUseCaseImpl
) {

    fun isAvailable(playable: Playable?): Boolean = when (playable) {
        null -> false
        is MultiRightsPlayable -> findSupportedStreamCombinationUseCase.findSupportedStreamCombination(playable) != null
        else -> playable.url != null && !CoreDeliveryModule.isRestrictedContent(playable)
    }
}
