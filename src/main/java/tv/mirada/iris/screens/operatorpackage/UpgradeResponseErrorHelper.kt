/*
 * Turns the result of a subscription upgrade into a display message and an optional error-code
 * string resource id. Errors are sorted into three tiers. A fixed group of order and message
 * faults gets one shared cannot-buy message. Other error types get a type-specific default, which
 * the upgrade's own message can override. A null error yields the no-packages message. The Int in
 * the returned Pair is a resource id, not a resolved string, so callers must look it up
 * themselves.
 */
package tv.mirada.iris.screens.operatorpackage

import android.content.Context
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError.Type as SubscriptionsErrorType
import tv.mirada.iris.android.androidinterface.model.SubscriptionUpgrade
import tv.mirada.iris.android.inspire.izzigo.R

object UpgradeResponseErrorHelper {

    fun getErrorMessage(context: Context, subscriptionUpgrade: SubscriptionUpgrade?, error: SubscriptionsError?): Pair<String, Int?> {
        // Requires a non-null type whenever error is non-null; for these types any message carried
        // by subscriptionUpgrade is ignored.
        if (error != null && error.type!! in arrayOf(
                SubscriptionsErrorType.MESSAGE_FORMAT_ERROR,
                SubscriptionsErrorType.INVALID_OPERATION,
                SubscriptionsErrorType.ORDER_PROCESSING_ERROR,
                SubscriptionsErrorType.ORDER_ALREADY_PROCESSED,
                SubscriptionsErrorType.ORDER_ID_NOT_FOUND,
                SubscriptionsErrorType.SUBSCRIPTION_PURCHASE_ERROR,
                SubscriptionsErrorType.UNKNOWN_MESSAGE_TYPE)
        ) {
            return Pair(
                context.getString(R.string.iris_warning_purchases_network_content_cant_buyed),
                R.string.iris_warning_purchases_network_content_cant_buyed_code
            )
        }
        // Reached with a non-null error only when its type is outside the group above.
        return if (error != null) {
            var errorCode: Int? = null
            var errorMessage = subscriptionUpgrade?.message
            // Used only when the upgrade carries no message of its own
            val defaultMessageRes: Int
            when (error.type) {
                SubscriptionsErrorType.INVALID_TOKEN -> {
                    defaultMessageRes = R.string.iris_error_subscription_invalid_token
                    errorCode = R.string.iris_error_subscription_invalid_token_code
                }
                SubscriptionsErrorType.ACCOUNT_NUMBER_ISSUE -> {
                    defaultMessageRes = R.string.iris_error_subscription_account_issue
                    errorCode = R.string.iris_error_subscription_account_issue_code
                }
                SubscriptionsErrorType.OPERATOR_PACKAGE_NOT_FOUND -> {
                    defaultMessageRes = R.string.iris_error_subscription_operator_package_not_found
                    errorCode = R.string.iris_error_subscription_operator_package_not_found_code
                }
                SubscriptionsErrorType.INSUFFICIENT_CREDIT -> {
                    defaultMessageRes = R.string.SUBSCRIPTION_INSUFFICIENT_CREDIT_ERROR
                    errorCode = R.string.SUBSCRIPTION_INSUFFICIENT_CREDIT_ERROR_CODE_1474
                }
                // These two types set no errorCode, so the Pair carries null as its second value.
                SubscriptionsErrorType.ACTIVATE_PRODUCT_ERROR,
                SubscriptionsErrorType.DEACTIVATE_PRODUCT_ERROR -> {
                    defaultMessageRes = R.string.iris_error_subscription_bss_issue
                }
                SubscriptionsErrorType.ACTIVATE_MULTIPLE_PRODUCT_ERROR -> {
                    defaultMessageRes = R.string.iris_error_subscription_bss_error
                    errorCode = R.string.iris_error_subscription_bss_error_code
                }
                else -> {
                    defaultMessageRes = R.string.iris_error_subscription_error
                    errorCode = R.string.iris_error_subscription_error_code
                }
            }
            // Example: INVALID_TOKEN with an upgrade message of only spaces falls back to the
            // invalid-token string. With a non-blank message, that text is returned as is, but the
            // code is still the invalid-token code.
            errorMessage = if (errorMessage.isNullOrBlank()) context.getString(defaultMessageRes) else errorMessage
            Pair(errorMessage, errorCode)
        } else Pair(context.getString(R.string.iris_error_subscription_not_packages), R.string.iris_error_subscription_not_packages_code)
    }
}
