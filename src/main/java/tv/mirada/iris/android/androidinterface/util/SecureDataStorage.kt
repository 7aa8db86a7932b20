package tv.mirada.iris.android.androidinterface.util

/**
 * Keeps small string values, such as the stored password, under a key.
 */
interface SecureDataStorage {

    fun store(value: String?, key: String)

    /**
     * The value stored under [key], or null when there is none.
     */
    fun retrieve(key: String): String?

    fun delete(key: String)

    fun remove(key: String) = delete(key)

    /**
     * The value stored under [key], or "" when there is none, so a missing value reads as blank.
     */
    fun read(key: String): String = retrieve(key) ?: ""
}
