package tv.mirada.iris.android.shared

/**
 * Null-safe checks on collections.
 */
object CollectionUtils {

    /**
     * True when [collection] is null or has no elements.
     */
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
