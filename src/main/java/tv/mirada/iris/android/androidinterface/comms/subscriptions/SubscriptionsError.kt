/*
 * Represents a subscriptions failure as an optional Type and an optional server message. fromCode
 * turns a numeric error code from a response body into a Type, while SubscriptionsApiClient picks
 * other Types from HTTP statuses or its own checks.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions

data class SubscriptionsError(
    val type: Type? = null,
    val errorMessage: String? = null
) {
    enum class Type {
        GENERIC_ERROR,
        UNAUTHORIZED,
        BAD_REQUEST,
        FORBIDDEN,
        NOT_FOUND,
        INTERNAL_SERVER_ERROR,
        SERVER_THROTTLING,
        MISSING_MANDATORY_PARAMETER,
        CLIENT_ACCOUNT_SUSPENDED,
        SUPPLIED_TOKEN_NOT_FOUND,
        ERROR_UPGRADING,
        INSUFFICIENT_CREDIT,
        UNSUPPORTED_OPERATION_FOR_CUSTOMER,
        OPERATOR_BSS_COMMS,
        OPERATOR_BSS_GENERIC,
        // The order and billing failures that UpgradeResponseErrorHelper maps to its messages.
        MESSAGE_FORMAT_ERROR,
        INVALID_OPERATION,
        ORDER_PROCESSING_ERROR,
        ORDER_ALREADY_PROCESSED,
        ORDER_ID_NOT_FOUND,
        SUBSCRIPTION_PURCHASE_ERROR,
        UNKNOWN_MESSAGE_TYPE,
        INVALID_TOKEN,
        ACCOUNT_NUMBER_ISSUE,
        OPERATOR_PACKAGE_NOT_FOUND,
        ACTIVATE_PRODUCT_ERROR,
        DEACTIVATE_PRODUCT_ERROR,
        ACTIVATE_MULTIPLE_PRODUCT_ERROR
    }

    companion object {
        /**
         * Takes a Number so Short and Int codes both work. 0 means no error and gives null; codes
         * outside the listed ones, such as 5 or 99, give GENERIC_ERROR.
         */
        fun fromCode(code: Number): Type? = when (code.toInt()) {
            0 -> null
            1 -> Type.MISSING_MANDATORY_PARAMETER
            2 -> Type.CLIENT_ACCOUNT_SUSPENDED
            3 -> Type.INSUFFICIENT_CREDIT
            4 -> Type.SUPPLIED_TOKEN_NOT_FOUND
            98 -> Type.UNSUPPORTED_OPERATION_FOR_CUSTOMER
            100 -> Type.OPERATOR_BSS_COMMS
            101 -> Type.OPERATOR_BSS_GENERIC
            else -> Type.GENERIC_ERROR
        }
    }
}
