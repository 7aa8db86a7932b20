package tv.mirada.iris.domain.profile

import java.util.concurrent.CopyOnWriteArraySet
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.utilities.PreferencesManager

/**
 * The channels that the active profile zapped to, most recent first, with how often each was
 * zapped, and the audio and subtitle languages chosen per channel. Everything is kept in the
 * preferences under the profile's id, so each profile has its own history.
 */
class LastZappedChannelUseCase(
    val profileRepository: ProfileRepository,
    private val preferencesManager: PreferencesManager
) {

    /**
     * Which order the zapped channels are listed in.
     */
    enum class ChannelZappingPattern {
        /** The most recently zapped channel first. */
        LAST_ZAPPED,
        /** The most often zapped channel first; equal counts keep the recent one first. */
        MOST_ZAPPED
    }

    /**
     * Run after every change of the zapping history.
     */
    val changeListeners: MutableSet<() -> Unit> = CopyOnWriteArraySet()

    val settings = Settings()

    val zappingHistory = ZappingHistory()

    val lastChannelRepository = LastChannelRepository()

    /**
     * The channel the profile zapped to last; null before its first zap.
     */
    fun getCurrentChannelId(): String? = getLastZappedChannelId()

    fun getLastZappedChannelId(): String? = zappingHistory.entries().firstOrNull()?.first

    /**
     * Records a zap to [channelId]. A zap that the user did not choose ([automatic], the first
     * channel tuned at start, for example) moves the channel to the front without counting it.
     */
    fun setLastZappedChannel(channelId: String, automatic: Boolean) {
        zappingHistory.add(channelId, if (automatic) 0 else 1)
        changeListeners.forEach { it() }
    }

    fun getAudioTrack(channelId: String?): String? =
        channelId?.let { preferencesManager.getString(context(), "$AUDIO_PREFIX$it", null) }

    fun getSubtitleTrack(channelId: String?): String? =
        channelId?.let { preferencesManager.getString(context(), "$SUBTITLE_PREFIX$it", null) }

    /**
     * A null language forgets the channel's choice.
     */
    fun saveAudioLanguage(channelId: String?, language: String?) {
        channelId ?: return
        saveOrRemove("$AUDIO_PREFIX$channelId", language)
    }

    fun saveSubtitleLanguage(channelId: String?, language: String?) {
        channelId ?: return
        saveOrRemove("$SUBTITLE_PREFIX$channelId", language)
    }

    private fun saveOrRemove(key: String, value: String?) {
        if (value == null) {
            preferencesManager.remove(context(), key)
        } else {
            preferencesManager.putString(context(), key, value)
        }
    }

    private fun context(): String =
        "$CONTEXT_PREFIX${profileRepository.getActiveProfile()?.id ?: NO_PROFILE}"

    inner class Settings {

        fun getChannelZappingPattern(): ChannelZappingPattern {
            val name = preferencesManager.getString(context(), PATTERN_KEY, null)
            return ChannelZappingPattern.values().firstOrNull { it.name == name }
                ?: ChannelZappingPattern.LAST_ZAPPED
        }

        fun setChannelZappingPattern(pattern: ChannelZappingPattern) {
            preferencesManager.putString(context(), PATTERN_KEY, pattern.name)
        }
    }

    /**
     * The zapped channels with their counts, stored as "id=count" entries, most recent first,
     * at most [MAX_HISTORY] of them.
     */
    inner class ZappingHistory {

        fun getChannelIds(pattern: ChannelZappingPattern): List<String> {
            val entries = entries()
            val ordered = when (pattern) {
                ChannelZappingPattern.LAST_ZAPPED -> entries
                ChannelZappingPattern.MOST_ZAPPED -> entries.sortedByDescending { it.second }
            }
            return ordered.map { it.first }
        }

        internal fun entries(): List<Pair<String, Int>> =
            preferencesManager.getString(context(), HISTORY_KEY, null)
                ?.split(ENTRY_SEPARATOR)
                ?.mapNotNull { entry ->
                    val id = entry.substringBeforeLast(COUNT_SEPARATOR)
                    val count = entry.substringAfterLast(COUNT_SEPARATOR, "").toIntOrNull()
                    if (id.isEmpty() || count == null) null else id to count
                }
                ?: emptyList()

        @Synchronized
        internal fun add(channelId: String, increment: Int) {
            val entries = entries()
            val count = (entries.firstOrNull { it.first == channelId }?.second ?: 0) + increment
            val updated = (listOf(channelId to count) + entries.filter { it.first != channelId })
                .take(MAX_HISTORY)
            preferencesManager.putString(
                context(),
                HISTORY_KEY,
                updated.joinToString(ENTRY_SEPARATOR) { "${it.first}$COUNT_SEPARATOR${it.second}" }
            )
        }
    }

    /**
     * The zapping history of a given profile.
     */
    inner class LastChannelRepository {

        /**
         * Forgets the zapped channels of the profile [profileId] (the no-profile history for
         * null), so that it has no last channel until its next zap.
         */
        fun clear(profileId: String?) {
            preferencesManager.remove("$CONTEXT_PREFIX${profileId ?: NO_PROFILE}", HISTORY_KEY)
            changeListeners.forEach { it() }
        }
    }

    private companion object {
        const val CONTEXT_PREFIX = "last_zapped_"
        const val NO_PROFILE = "default"
        const val HISTORY_KEY = "zapping_history"
        const val PATTERN_KEY = "zapping_pattern"
        const val AUDIO_PREFIX = "audio_"
        const val SUBTITLE_PREFIX = "subtitle_"
        const val ENTRY_SEPARATOR = ","
        const val COUNT_SEPARATOR = "="
        const val MAX_HISTORY = 20
    }
}
