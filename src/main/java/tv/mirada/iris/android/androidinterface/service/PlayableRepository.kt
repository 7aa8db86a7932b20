/*
 * Declares how a playable is fetched and how multi-rights or generic playables become a single
 * StreamingPlayable. Every creation method returns a nullable StreamingPlayable, so callers must
 * handle a null result.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.androidinterface.model.SupportedStreamCombination

interface PlayableRepository {
    /**
     * This suspends, so it must be called from a coroutine. Both type parameters of the result are
     * star projections, so callers must check its concrete kind themselves.
     */
    suspend fun fetchPlayable(): Result<*, *>
    fun createStreamingPlayable(
        playable: MultiRightsPlayable,
        id: String,
        supportedCombination: SupportedStreamCombination
    ): StreamingPlayable?
    fun createStreamingPlayableForIds(
        manifestId: String,
        licenseId: String,
        playable: MultiRightsPlayable,
        supportedCombination: SupportedStreamCombination
    ): StreamingPlayable?

    fun toStreamingPlayable(playable: Playable): StreamingPlayable?
    fun createMultiRightsStreamingPlayable(playable: MultiRightsPlayable, supportedCombination: SupportedStreamCombination): StreamingPlayable?
}
