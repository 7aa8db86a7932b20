package tv.mirada.iris.android.androidinterface.model.provisioning

/**
 * The errors that can occur while provisioning a device.
 */
enum class DeviceProvisionError {
    MISSING_TOKEN,
    SUBSCRIBER_DEACTIVATED,
    NOT_OWNER,
    OBJECT_NOT_FOUND,
    DEVICE_IS_NOT_PROVISIONED,
    DEVICE_ALREADY_PROVISIONED,
    DEVICE_IN_PROVISIONING_COOLDOWN,
    NO_MORE_ALLOCATED_SLOTS_REMAINING,
    NO_SWAPABLE_DEVICE_AVAILABLE,
    USER_CANCELLED_ACTION,
    GENERIC_ERROR,
    UNAUTHORIZED,
    BAD_REQUEST,
    FORBIDDEN,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR,
    SERVER_THROTTLING;


    companion object {
        /**
         * Maps an error code to an error; 0 means no error, unknown codes map to [GENERIC_ERROR].
         */
        fun fromCode(code: Int): DeviceProvisionError? {
            // Several constants, among them NO_SWAPABLE_DEVICE_AVAILABLE, USER_CANCELLED_ACTION
            // and UNAUTHORIZED, have no code here, so this never returns them. Every unlisted
            // code, negatives included, yields GENERIC_ERROR.
            return when (code) {
                // Only code 0 returns null; every other input gives a non-null constant.
                0 -> null
                4 -> MISSING_TOKEN
                13 -> SUBSCRIBER_DEACTIVATED
                8 -> NOT_OWNER
                9 -> OBJECT_NOT_FOUND
                110 -> DEVICE_IS_NOT_PROVISIONED
                111 -> DEVICE_ALREADY_PROVISIONED
                112 -> DEVICE_IN_PROVISIONING_COOLDOWN
                113 -> NO_MORE_ALLOCATED_SLOTS_REMAINING
                99 -> INTERNAL_SERVER_ERROR
                else -> GENERIC_ERROR
            }
        }
    }
}
