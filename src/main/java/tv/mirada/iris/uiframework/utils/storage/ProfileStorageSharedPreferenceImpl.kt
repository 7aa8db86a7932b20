/*
 * Keeps per-context channel choices in preferences as JSON maps: one map from context to a default
 * channel id, and one from context to an ordered list of recent channel ids. A null or empty
 * context is always filed under the "default" key. Every read parses the whole map from storage.
 * Every write serializes the whole map back. Writes are skipped when the value is unchanged. Each
 * reader also accepts an older plain-text format and turns it into a map keyed by "default".
 */
package tv.mirada.iris.uiframework.utils.storage

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager
import tv.mirada.iris.android.utilities.PreferencesManager
import tv.mirada.iris.domain.profile.ProfileStorage

class ProfileStorageSharedPreferenceImpl(
    preferences: MemoryCachedPreferencesManager
) : ProfileStorage {

    /**
     * Only getString and putString of PreferencesManager are used, so the stored field is typed by
     * that interface.
     */
    private val preferences: PreferencesManager = preferences

    companion object {
        /**
         * Namespace passed with every get and put; the two keys below each hold one JSON map.
         */
        private const val CONTEXT = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"
        private const val DEFAULT_CHANNEL_ID = "channel_id"
        private const val LAST_CHANNELS_IDS = "last_channels_ids"

        /**
         * Map key used whenever the caller's context is null or empty.
         */
        private const val DEFAULT_CONTEXT_KEY = "default"
    }

    override fun getDefaultChannel(context: String?): String? {
        val savedSelections = getDefaultChannelMap()
        return if (context.isNullOrEmpty()) {
            savedSelections[DEFAULT_CONTEXT_KEY]
        } else {
            savedSelections[context]
        }
    }

    override fun setDefaultChannel(context: String?, channelId: String) {
        // An empty id is ignored rather than stored; removeDefaultChannel is the way to clear an
        // entry.
        if (channelId.isNotEmpty()) {
            val savedSelections = getDefaultChannelMap()
            val contextKey = if (context.isNullOrEmpty()) {
                DEFAULT_CONTEXT_KEY
            } else {
                context
            }
            // Writing only on change avoids re-serializing the map when the same channel is
            // selected again.
            if (channelId != savedSelections[contextKey]) {
                savedSelections[contextKey] = channelId
                val savedSelectionsJson = Gson().toJson(savedSelections)
                preferences.putString(CONTEXT, DEFAULT_CHANNEL_ID, savedSelectionsJson)
            }
        }
    }

    override fun removeDefaultChannel(context: String?) {
        val savedSelections = getDefaultChannelMap()
        val contextKey = if (context.isNullOrEmpty()) {
            DEFAULT_CONTEXT_KEY
        } else {
            context
        }
        // Storage is rewritten only when an entry was actually removed.
        val oldSelection = savedSelections.remove(contextKey)
        if (oldSelection != null) {
            val savedSelectionsJson = Gson().toJson(savedSelections)
            preferences.putString(CONTEXT, DEFAULT_CHANNEL_ID, savedSelectionsJson)
        }
    }

    override fun getLastChannels(context: String?): List<String> {
        val savedSelections = getLastChannelsMap()
        val contextKey = if (context.isNullOrEmpty()) {
            DEFAULT_CONTEXT_KEY
        } else {
            context
        }
        // Empty ids, as produced by splitting text like "12,,34" in the older format, are dropped
        // from the returned list only; the stored value is not rewritten.
        savedSelections[contextKey]?.removeAll { it.isEmpty() }
        return savedSelections[contextKey] ?: emptyList()
    }

    override fun setLastChannels(context: String?, channelsId: List<String>) {
        val savedSelections = getLastChannelsMap()
        val contextKey = if (context.isNullOrEmpty()) {
            DEFAULT_CONTEXT_KEY
        } else {
            context
        }
        val oldSet = savedSelections[contextKey]
        // Compares element by element, in order. On the first save for a context the old list is
        // null, so contentEquals is false and the write happens.
        if (!channelsId.toTypedArray().contentEquals(oldSet?.toTypedArray())) {
            // A copy is stored, so later changes to the caller's list do not reach the map.
            savedSelections[contextKey] = channelsId.toMutableList()
            val savedSelectionsJson = Gson().toJson(savedSelections)
            preferences.putString(CONTEXT, LAST_CHANNELS_IDS, savedSelectionsJson)
        }
    }

    private fun getLastChannelsMap(): HashMap<String, MutableList<String>> {
        val raw = preferences.getString(CONTEXT, LAST_CHANNELS_IDS, null)
        return raw?.let {
            try {
                // The TypeToken keeps the generic element type, so Gson builds lists of strings
                // rather than untyped values.
                val type = object : TypeToken<HashMap<String, MutableList<String>>>() {}.type

                Gson().fromJson<HashMap<String, MutableList<String>>>(it, type)
            } catch (e: JsonSyntaxException) {
                // Older format: a plain comma separated list of channel ids
                val newChannelList = it.split(",").map { it.trim() }
                // When the text does not parse as a map, it is split on commas and trimmed, e.g.
                // "12, 34" gives ["12", "34"] under the default key.
                if (newChannelList.isEmpty()) {
                    HashMap()
                } else {
                    hashMapOf(DEFAULT_CONTEXT_KEY to newChannelList.toMutableList())
                }
            }
        } ?: HashMap<String, MutableList<String>>()
    }

    private fun getDefaultChannelMap(): MutableMap<String, String> {
        val raw = preferences.getString(CONTEXT, DEFAULT_CHANNEL_ID, null)
        return raw?.let {
            try {
                // Reads the JSON object as a HashMap of string to string; if parsing fails, the
                // whole stored text is taken as the default context's channel id.
                Gson().fromJson(it, HashMap<String, String>()::class.java)
            } catch (e: JsonSyntaxException) {
                // Older format: a single channel id for the default context
                hashMapOf(DEFAULT_CONTEXT_KEY to it)
            }
        } ?: hashMapOf()
    }
}
