package tv.mirada.iris.android.utilities

import android.content.Context
import android.content.SharedPreferences

import java.io.File

/**
 * Preferences kept in SharedPreferences, one file per context, with every value read also held
 * in [cache]. A context is read in full the first time it is used; writes go to the cache and to
 * the file at once.
 */
class MemoryCachedPreferencesManager(context: Context) : PreferencesManager {

    private val appContext: Context = context.applicationContext ?: context

    /**
     * Values by (context, key). Hold its monitor to read it.
     */
    val cache: MutableMap<Pair<String, String>, Any?> = HashMap()

    /**
     * Told of every change. Hold its monitor to change it.
     */
    val listeners: MutableSet<PreferencesManager.Listener> = LinkedHashSet()

    private val loadedContexts = HashSet<String>()
    private var allLoaded = false

    /**
     * Reads every stored context into [cache], once.
     */
    fun loadIfNeeded() {
        synchronized(cache) {
            if (allLoaded) return
            File(appContext.dataDir, "shared_prefs").list()
                ?.filter { it.endsWith(".xml") }
                ?.forEach { load(it.removeSuffix(".xml")) }
            allLoaded = true
        }
    }

    override fun get(context: String, key: String, defaultValue: Any?): Any? =
        synchronized(cache) {
            load(context)
            val cacheKey = context to key
            if (cache.containsKey(cacheKey)) cache[cacheKey] else defaultValue
        }

    override fun getString(context: String, key: String, defaultValue: String?): String? =
        get(context, key, null) as? String ?: defaultValue

    override fun putString(context: String, key: String, value: String?) =
        put(context, key, value)

    override fun getInt(defaultValue: Int, context: String, key: String): Int =
        (get(context, key, null) as? Number)?.toInt() ?: defaultValue

    override fun putInt(value: Int, context: String, key: String) = put(context, key, value)

    override fun getBoolean(context: String, key: String, defaultValue: Boolean): Boolean =
        get(context, key, null) as? Boolean ?: defaultValue

    override fun putBoolean(context: String, key: String, value: Boolean) =
        put(context, key, value)

    override fun remove(context: String, key: String) = put(context, key, null)

    override fun clear(context: String) {
        synchronized(cache) {
            load(context)
            cache.keys.removeAll { it.first == context }
        }
        preferences(context).edit().clear().apply()
        notifyListeners(context, null)
    }

    override fun flush() {
        val contexts = synchronized(cache) { loadedContexts.toList() }
        for (context in contexts) {
            preferences(context).edit().commit()
        }
    }

    private fun preferences(context: String): SharedPreferences =
        appContext.getSharedPreferences(context, Context.MODE_PRIVATE)

    /**
     * Reads [context] into the cache unless it was read already. Call holding the cache monitor.
     */
    private fun load(context: String) {
        if (loadedContexts.add(context)) {
            for ((key, value) in preferences(context).all) {
                cache[context to key] = value
            }
        }
    }

    private fun put(context: String, key: String, value: Any?) {
        synchronized(cache) {
            load(context)
            if (value == null) cache.remove(context to key) else cache[context to key] = value
        }
        val editor = preferences(context).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.remove(key)
        }
        editor.apply()
        notifyListeners(context, key)
    }

    private fun notifyListeners(context: String, key: String?) {
        val current = synchronized(listeners) { listeners.toList() }
        for (listener in current) {
            listener.onPreferencesChanged(context, key)
        }
    }
}
