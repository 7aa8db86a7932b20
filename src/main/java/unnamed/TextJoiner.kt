package unnamed

import android.content.Context

/**
 * Text building helpers for Java callers: labels made of a number and a unit, joined titles and
 * the toString texts of the model classes. Null parts read "null", as in Java concatenation.
 */
object TextJoiner {

    /**
     * A builder holding [number].
     */
    @JvmStatic
    fun numberBuilder(number: Int): StringBuilder = StringBuilder().append(number)

    /**
     * A builder holding [number].
     */
    @JvmStatic
    fun startWithNumber(number: Int): StringBuilder = StringBuilder().append(number)

    /**
     * A builder holding [text].
     */
    @JvmStatic
    fun startWithText(text: String?): StringBuilder = StringBuilder().append(text)

    /**
     * A builder holding [text].
     */
    @JvmStatic
    fun builder(text: String?): StringBuilder = StringBuilder().append(text)

    /**
     * A builder holding [text].
     */
    @JvmStatic
    fun toStringBuilder(text: String?): StringBuilder = StringBuilder().append(text)

    /**
     * The text of [builder] followed by the string [unitRes], e.g. "5" and "d" give "5d".
     */
    @JvmStatic
    fun formatUnit(context: Context, unitRes: Int, builder: StringBuilder): String =
        builder.append(context.getString(unitRes)).toString()

    /**
     * The text of [builder] followed by the string [unitRes], e.g. "5" and "d" give "5d".
     */
    @JvmStatic
    fun appendResource(context: Context, unitRes: Int, builder: StringBuilder): String =
        builder.append(context.getString(unitRes)).toString()

    /**
     * [first] and [second] with a space between.
     */
    @JvmStatic
    fun join(first: String?, second: String?): String = "$first $second"

    /**
     * [first], [separator] and [second] one after the other.
     */
    @JvmStatic
    fun join(first: String?, separator: String?, second: String?): String = "$first$separator$second"

    /**
     * [first], [separator] and [second] one after the other.
     */
    @JvmStatic
    fun concat(first: String?, separator: String?, second: String?): String = "$first$separator$second"

    /**
     * Appends [value] and [end] to [builder] and returns the text.
     */
    @JvmStatic
    fun finish(builder: StringBuilder, value: Any?, end: String): String =
        builder.append(value).append(end).toString()

    /**
     * Appends [value] and [end] to [builder] and returns the text.
     */
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, value: Any?, end: String): String =
        builder.append(value).append(end).toString()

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
    fun appendCharAndBuild(builder: StringBuilder, value: Any?, end: Char): String =
        builder.append(value).append(end).toString()
}
