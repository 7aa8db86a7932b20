package unnamed

/**
 * Arithmetic helpers for Java callers.
 */
object MathHelper {

    /**
     * [value] limited to the range [min]..[max].
     */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
