package tv.mirada.iris.android.utilities

import java.util.Collections

/**
 * A JSON object read into nested maps and lists. [flatValues] holds the values flattened by path
 * once a reader has computed them.
 */
class NavigableJson private constructor(val map: Map<*, *>) {

    /**
     * The JSON object itself, the same as [map].
     */
    val content: Map<*, *>
        get() = map

    /**
     * The JSON object itself, the same as [map].
     */
    val values: Map<*, *>
        get() = map

    val flatValues: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())

    class Builder {
        var map: Map<*, *>? = null

        fun build(): NavigableJson = NavigableJson(map ?: emptyMap<String, Any?>())
    }

    companion object {
        val EMPTY = NavigableJson(emptyMap<String, Any?>())
    }
}
