package tv.iris.logger.utils

/**
 * Plain-JVM text checks for the logger library, usable where android.text.TextUtils is not.
 */
object TextUtils {

    /**
     * True for null and for the empty string; "  " is not empty.
     */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.length == 0
}
