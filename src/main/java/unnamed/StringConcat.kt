package unnamed

/**
 * String concatenation helpers.
 */
object StringConcat {

    /**
     * [prefix] followed by [value], e.g. ("", 5) gives "5".
     */
    @JvmStatic
    fun concatLong(prefix: String?, value: Long): String = prefix + value
}
