package tv.mirada.iris.android.androidinterface.comms.recordings

/**
 * Why a recordings request failed. The HTTP statuses map to BAD_REQUEST (400), UNAUTHORIZED (401),
 * FORBIDDEN (403), NOT_FOUND (404), INTERNAL_SERVER_ERROR (500) and SERVER_THROTTLING (503); the
 * error code of a response body maps through [fromCode].
 */
enum class RecordingsError {
    GENERIC_ERROR,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR,
    SERVER_THROTTLING,
    /**
     * The operation is not available, e.g. when recordings are disabled.
     */
    UNSUPPORTED_OPERATION,
    INTERVAL_PAST_SCHEDULE_NOT_PERIODICAL,
    NPVR_NO_FREE_QUOTA,
    RECORDING_UPDATED_FROM_ANOTHER_DEVICE;

    companion object {
        /**
         * Body error codes: 0 is no error (null), 1 INTERVAL_PAST_SCHEDULE_NOT_PERIODICAL,
         * 2 NPVR_NO_FREE_QUOTA, 3 RECORDING_UPDATED_FROM_ANOTHER_DEVICE; any other code is
         * GENERIC_ERROR.
         */
        @JvmStatic
        fun fromCode(code: Short): RecordingsError? = when (code.toInt()) {
            0 -> null
            1 -> INTERVAL_PAST_SCHEDULE_NOT_PERIODICAL
            2 -> NPVR_NO_FREE_QUOTA
            3 -> RECORDING_UPDATED_FROM_ANOTHER_DEVICE
            else -> GENERIC_ERROR
        }
    }
}
