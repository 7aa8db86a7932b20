package tv.mirada.iris.android.utilities

/**
 * The entries of this map with nested maps replaced by their entries, named by the dotted path
 * that leads to them: {"polling": {"rate": 60}} gives {"polling.rate": 60}. Other values, lists
 * included, are kept as they are.
 */
fun Map<String, Any?>.flatten(): Map<String, Any?> {
    val flat = LinkedHashMap<String, Any?>()
    flattenInto(flat, "")
    return flat
}

private fun Map<*, *>.flattenInto(flat: MutableMap<String, Any?>, prefix: String) {
    for ((key, value) in this) {
        val path = prefix + key
        if (value is Map<*, *>) {
            value.flattenInto(flat, "$path.")
        } else {
            flat[path] = value
        }
    }
}
