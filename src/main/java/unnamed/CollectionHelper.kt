package unnamed

/**
 * Collection helpers for Java callers.
 */
object CollectionHelper {

    @JvmStatic
    fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()
}
