package tv.mirada.iris.domain.playable

import tv.mirada.iris.android.androidinterface.model.Playable

/**
 * Prefers multi-rights streams, then premium, then clear ones; streams of any other rights type
 * come next and RTSP streams last. Among equals the first in the list wins.
 */
class GetMoreSuitablePlayableUseCaseImpl : GetMoreSuitablePlayableUseCase {

    override fun execute(playables: List<Playable>): Playable? = playables.minByOrNull { rank(it.type) }

    override fun getPlayable(playables: List<Playable>?): Playable? = playables?.let { execute(it) }

    private fun rank(type: String?): Int {
        val index = PREFERRED_TYPES.indexOfFirst { it.equals(type, ignoreCase = true) }
        return when {
            index >= 0 -> index
            "RTSP".equals(type, ignoreCase = true) -> PREFERRED_TYPES.size + 1
            else -> PREFERRED_TYPES.size
        }
    }

    private companion object {
        val PREFERRED_TYPES = listOf("MULTIRIGHTS", "PREMIUM", "CLEAR")
    }
}
