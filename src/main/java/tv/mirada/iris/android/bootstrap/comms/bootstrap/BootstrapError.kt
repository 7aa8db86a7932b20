package tv.mirada.iris.android.bootstrap.comms.bootstrap

enum class BootstrapError {
    /** The request failed or threw. */
    GENERIC_ERROR,
    /** An answer came but its data is not a usable bootstrap. */
    INVALID_RESPONSE_ERROR,
    /** No bootstrap data came back. */
    NOT_DATA
}
