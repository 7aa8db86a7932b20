package tv.mirada.iris.android.androidinterface.service

/**
 * Stores and restores one kind of object under cache file names. save reports success, load gives
 * null when nothing usable is stored, and delete reports whether a file was removed.
 */
interface Serializer<T> {
    val version: Int
        get() = 0

    fun save(obj: T?, cacheFileName: String): Boolean

    fun load(cacheFileName: String): T?

    fun delete(cacheFileName: String): Boolean

    /**
     * Deletes the stored active-subscription files and returns how many were removed; 0 for
     * serializers that keep none.
     */
    fun deleteActiveSubscriptionFiles(): Int = 0

    fun read(cacheFileName: String): T? = load(cacheFileName)

    fun write(obj: T?, cacheFileName: String): Boolean = save(obj, cacheFileName)

    /**
     * Removes every stored active-subscription file.
     */
    fun clear() {
        deleteActiveSubscriptionFiles()
    }
}
