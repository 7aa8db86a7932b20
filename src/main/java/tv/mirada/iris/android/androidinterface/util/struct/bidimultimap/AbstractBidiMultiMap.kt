package tv.mirada.iris.android.androidinterface.util.struct.bidimultimap

/**
 * A many-to-many relation kept in both directions: [map] gives the values of each key and
 * [reverse] the keys of each value. [inverse] is the same relation seen from the values, sharing
 * both maps; it is made on demand with [createInverse].
 */
abstract class AbstractBidiMultiMap<K, V> protected constructor(
    val map: MutableMap<K, MutableSet<V>>,
    val reverse: MutableMap<V, MutableSet<K>>
) {
    var inverse: AbstractBidiMultiMap<V, K>? = null

    /**
     * A new, empty set for the keys of one value.
     */
    abstract fun keySetFactory(): MutableSet<K>

    /**
     * A new, empty set for the values of one key.
     */
    abstract fun valueSetFactory(): MutableSet<V>

    /**
     * The inverse view over the same two maps, swapped, whose own inverse is [inverse].
     */
    abstract fun createInverse(
        map: MutableMap<V, MutableSet<K>>,
        reverse: MutableMap<K, MutableSet<V>>,
        inverse: AbstractBidiMultiMap<K, V>
    ): AbstractBidiMultiMap<V, K>

    override fun toString(): String = map.toString()

    companion object {
        /**
         * Removes [value] from the set of [key], and the key itself once its set is empty.
         */
        @JvmStatic
        fun <K, V> removeEntry(map: MutableMap<K, MutableSet<V>>, key: K, value: V) {
            val values = map[key] ?: return
            values.remove(value)
            if (values.isEmpty()) {
                map.remove(key)
            }
        }
    }
}
