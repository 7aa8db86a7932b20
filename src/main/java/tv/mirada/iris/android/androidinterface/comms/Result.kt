package tv.mirada.iris.android.androidinterface.comms

/**
 * The outcome of a platform call: the data on success, or the error with the HTTP status, the
 * platform's error code and the throwable behind it. A result with no error and no throwable is
 * a success, even when its data is null.
 *
 * [value] and [data] are the same; so are [httpCode], [code] and [statusCode].
 */
open class Result<E, D> @JvmOverloads constructor(
    @JvmField val httpCode: Int,
    @JvmField val errorCode: Short,
    @JvmField val error: E?,
    @JvmField val data: D? = null,
    @JvmField val throwable: Throwable? = null,
    /**
     * The platform's extended error text, when the reply carried one.
     */
    @JvmField val extendedError: String? = null
) {

    /**
     * A result with no HTTP status or error code: a success when [error] is null.
     */
    constructor(error: E?, data: D? = null) : this(-1, -1, error, data, null)

    @JvmField
    val value: D? = data

    @JvmField
    val statusCode: Int = httpCode

    /**
     * What the failure means for the caller's session; 4 marks an unauthorised one. 0 unless set.
     */
    @JvmField
    var state: Int = 0

    val code: Int
        get() = httpCode

    /** The HTTP status, the same as [httpCode]. */
    val status: Int
        get() = httpCode

    /** The HTTP status the result came from, the same as [httpCode]. */
    val origin: Int
        get() = httpCode

    /** The data, the same as [data]. */
    val success: D?
        get() = data

    /** The data, the same as [data]. */
    val successData: D?
        get() = data

    /** The throwable behind a failure, the same as [throwable]. */
    val extra: Throwable?
        get() = throwable

    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean
        get() = isSuccess()

    fun isSuccess(): Boolean = error == null && throwable == null

    fun isSuccessful(): Boolean = isSuccess()

    /** The data of a successful result, else null. */
    fun valueOrNull(): D? = if (isSuccess()) data else null

    /** The data of a successful result, else [default]. */
    fun asOptional(default: D): D = valueOrNull() ?: default
}
