package tv.mirada.iris.android.androidinterface.comms.elements

/**
 * Why an Elements request failed. GenericError is one shared instance, so it can be compared
 * with `==`; HTTP failures carry their status and the server's retry delay.
 */
sealed class ElementsError {

    /**
     * This error itself, for callers that pass it where an error value is expected.
     */
    val error: ElementsError
        get() = this

    /**
     * Seconds the server asked to wait before retrying, or null when it gave none.
     */
    open fun retryAfter(): Int? = null

    object GenericError : ElementsError()

    class HttpError(val status: Int, private val retryAfterSeconds: Int?) : ElementsError() {
        override fun retryAfter(): Int? = retryAfterSeconds
    }
}
