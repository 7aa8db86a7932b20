package tv.mirada.iris.android.utilities

private const val DEFAULT_CONTEXT = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"

/**
 * Stored app preferences. Each value lives under a key inside a named context (a preferences
 * file).
 */
interface PreferencesManager {

    /**
     * Told after a value changes; [key] is null when a whole context was cleared.
     */
    interface Listener {
        fun onPreferencesChanged(context: String, key: String?)
    }

    /**
     * The stored value, whatever its type, or [defaultValue] when none is stored.
     */
    fun get(context: String, key: String, defaultValue: Any?): Any?

    fun getString(context: String, key: String, defaultValue: String?): String?

    /**
     * Stores [value]; null removes the key.
     */
    fun putString(context: String, key: String, value: String?)

    fun getInt(defaultValue: Int, context: String, key: String): Int

    fun putInt(value: Int, context: String, key: String)

    fun getBoolean(context: String, key: String, defaultValue: Boolean): Boolean

    fun putBoolean(context: String, key: String, value: Boolean)

    fun setBoolean(context: String, key: String, value: Boolean) = putBoolean(context, key, value)

    /**
     * Stores [value] and writes it out at once.
     */
    fun saveBoolean(context: String, key: String, value: Boolean) {
        putBoolean(context, key, value)
        flush()
    }

    /**
     * Stores [value] under [key] in the default context.
     */
    fun set(key: String, value: String?) = putString(DEFAULT_CONTEXT, key, value)

    fun remove(context: String, key: String)

    /**
     * Removes every value of [context].
     */
    fun clear(context: String)

    /**
     * Writes pending changes to storage and waits for them.
     */
    fun flush()
}
