package unnamed

/**
 * Builds the toString texts of the model classes.
 */
object TextFormatter {

    /**
     * Appends [value] and [end] to [builder] and returns the text.
     */
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Any?, end: Char): String =
        builder.append(value).append(end).toString()
}
