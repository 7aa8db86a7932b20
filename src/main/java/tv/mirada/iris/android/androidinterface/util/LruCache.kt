package tv.mirada.iris.android.androidinterface.util

/**
 * Keeps at most [maxSize] entries and drops the least recently used one first.
 *
 * [map] is the live storage: callers may read or fill it directly while holding its monitor,
 * which is the lock that [get] and [put] take too.
 */
class LruCache<K, V>(private val maxSize: Int) {

    val map: MutableMap<K, V> = object : LinkedHashMap<K, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean =
            size > maxSize
    }

    fun get(key: K): V? = synchronized(map) { map[key] }

    fun put(key: K, value: V): V? = synchronized(map) { map.put(key, value) }

    fun putAll(values: Map<out K, V>) {
        synchronized(map) { map.putAll(values) }
    }
}
