package tv.mirada.iris.uiframework

import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.domain.playable.PlayableAvailabilityUseCaseImpl
import tv.mirada.iris.uiframework.domain.InfoPlayable

/**
 * Picks the first playable of a list that this device can play.
 */
class GetPlayableUseCase(private val availabilityUseCase: PlayableAvailabilityUseCaseImpl) {

    fun getPlayable(playables: List<Playable>?): Playable? =
        playables?.firstOrNull { availabilityUseCase.isAvailable(it) }

    /**
     * The choice among [playables] (see [getPlayable]) as an [InfoPlayable].
     */
    fun execute(playables: List<Playable>?): InfoPlayable = InfoPlayable(getPlayable(playables))
}
