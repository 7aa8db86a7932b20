package unnamed

/**
 * Builds the toString texts of the model classes.
 */
object ReflectionHelper {

    /**
     * A builder holding [prefix] followed by [separator].
     */
    @JvmStatic
    fun newBuilder(prefix: String?, separator: String): StringBuilder =
        StringBuilder().append(prefix).append(separator)

    /**
     * Appends [list] and [end] to [builder] and returns the text.
     */
    @JvmStatic
    fun appendListAndBuild(builder: StringBuilder, list: List<*>?, end: Char): String =
        builder.append(list).append(end).toString()

    /**
     * Appends [value] and [end] to [builder] and returns the text.
     */
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, value: Any?, end: Char): String =
        builder.append(value).append(end).toString()

    /**
     * Appends [value] and [end] to [builder] and returns the text.
     */
    @JvmStatic
    fun appendField(builder: StringBuilder, value: Int, end: Char): String =
        builder.append(value).append(end).toString()
}
