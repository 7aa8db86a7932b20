package tv.mirada.iris.android.androidinterface.util

import java.util.Date

import tv.mirada.iris.android.utilities.Clock

/**
 * An LRU cache whose entries also expire: an entry past its expiry date reads as missing and is
 * dropped. Expiry is judged only while [clock] gives a reliable time; a null expiry never expires.
 */
class TlruCache<K, V>(private val clock: Clock, maxSize: Int) {

    private class Entry<V>(val value: V, val expiry: Date?)

    private val entries = LruCache<K, Entry<V>>(maxSize)

    fun get(key: K): V? {
        synchronized(entries.map) {
            val entry = entries.map[key] ?: return null
            if (isExpired(entry)) {
                entries.map.remove(key)
                return null
            }
            return entry.value
        }
    }

    fun put(key: K, value: V, expiry: Date?) {
        entries.put(key, Entry(value, expiry))
    }

    /**
     * Drops every entry whose value matches [filter].
     */
    fun removeIf(filter: (V) -> Boolean) {
        synchronized(entries.map) {
            entries.map.values.removeAll { filter(it.value) }
        }
    }

    private fun isExpired(entry: Entry<V>): Boolean {
        val expiry = entry.expiry ?: return false
        return clock.isTimeReliable() && expiry.time <= clock.nowMillis()
    }
}
