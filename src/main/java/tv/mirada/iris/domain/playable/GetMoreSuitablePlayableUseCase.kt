package tv.mirada.iris.domain.playable

import tv.mirada.iris.android.androidinterface.model.Playable

/**
 * Picks, from the streams of a channel or content, the one this device should play.
 */
interface GetMoreSuitablePlayableUseCase {
    /**
     * Null for an empty list.
     */
    fun execute(playables: List<Playable>): Playable?

    /**
     * The same choice as execute; null for a null or empty list.
     */
    fun getPlayable(playables: List<Playable>?): Playable?
}
