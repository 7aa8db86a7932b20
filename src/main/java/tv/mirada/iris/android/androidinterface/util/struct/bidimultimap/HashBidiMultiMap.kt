/*
 * Keeps the relation in hash maps whose buckets are hash sets; the public constructor starts
 * empty, and createInverse reuses the same two maps swapped, so each view sees the other's
 * changes.
 */
package tv.mirada.iris.android.androidinterface.util.struct.bidimultimap

/**
 * An [AbstractBidiMultiMap] kept in hash maps and hash sets.
 */
class HashBidiMultiMap<K, V> private constructor(
    map: MutableMap<K, MutableSet<V>>,
    reverse: MutableMap<V, MutableSet<K>>
) : AbstractBidiMultiMap<K, V>(map, reverse) {

    constructor() : this(HashMap(), HashMap())

    override fun keySetFactory(): MutableSet<K> = HashSet()

    override fun valueSetFactory(): MutableSet<V> = HashSet()

    /**
     * The private constructor leaves inverse null, so it is set here to link the new view back.
     */
    override fun createInverse(
        map: MutableMap<V, MutableSet<K>>,
        reverse: MutableMap<K, MutableSet<V>>,
        inverse: AbstractBidiMultiMap<K, V>
    ): AbstractBidiMultiMap<V, K> = HashBidiMultiMap(map, reverse).also { it.inverse = inverse }
}
