package tv.mirada.iris.android.utilities.struct.bidimultimap

/**
 * A bidirectional multimap that can be changed.
 * @param KEY The type used for the key parameter.
 * @param VALUE The type used for the value parameter.
 */
interface MutableBidiMultiMap<KEY, VALUE>
