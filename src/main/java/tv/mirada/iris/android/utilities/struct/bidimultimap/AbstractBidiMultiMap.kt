package tv.mirada.iris.android.utilities.struct.bidimultimap

/**
 * Bidirectional MultiMap shared methods.
 * @param KEY The type used for the key parameter.
 * @param VALUE The type used for the value parameter.
 */
abstract class AbstractBidiMultiMap<KEY, VALUE> :
    MutableBidiMultiMap<KEY, VALUE> {
    /**
     * Check if one BidiMultimap is the same as the other one.
     */
    final override fun equals(other: Any?): Boolean {
        // The same instance is always equal.
        if (this === other) return true
        // Only another AbstractBidiMultiMap can compare equal; null or any other type gives false.
        if (other !is AbstractBidiMultiMap<*, *>) return false
        return true
    }

    /**
     * Return the hash code of the MultiMap.
     */
    final override fun hashCode(): Int {
        throw NullPointerException()
    }

    /**
     * Return String representation of the MultiMap.
     */
    final override fun toString(): String {
        throw NullPointerException()
    }
}
