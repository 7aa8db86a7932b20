/*
 * Calls UpgradeResponseErrorHelper.getErrorMessage with a refused SubscriptionUpgrade and an
 * optional SubscriptionsError, then checks the pair it returns: the text to show and a string
 * resource id for the error code, which may be null. The message helper builds both inputs, and a
 * null type means no error object at all. A plain Application is configured, so none of the app's
 * own start-up runs.
 */
package tv.mirada.iris.screens.operatorpackage

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.SubscriptionUpgrade
import tv.mirada.iris.android.inspire.izzigo.R

/** How a refused upgrade reads: its message and error code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpgradeResponseErrorHelperTest {

    /**
     * Robolectric's application context resolves the R strings that the expected pairs are built
     * from.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun message(type: SubscriptionsError.Type?, upgradeMessage: String?) =
        UpgradeResponseErrorHelper.getErrorMessage(context, SubscriptionUpgrade(false, upgradeMessage),
            type?.let { SubscriptionsError(it, null) })

    @Test
    fun orderFailuresReadAsTheGenericPurchaseErrorWhateverTheUpgradeSays() {
        // For an order processing error, the upgrade's own "declined" text is ignored; both text
        // and code come from the purchase-error resources.
        assertEquals(Pair(context.getString(R.string.iris_warning_purchases_network_content_cant_buyed),
            R.string.iris_warning_purchases_network_content_cant_buyed_code),
            message(SubscriptionsError.Type.ORDER_PROCESSING_ERROR, "declined"))
    }

    @Test
    fun theUpgradesOwnMessageWinsOverTheDefaultOfItsType() {
        assertEquals(Pair("declined", R.string.SUBSCRIPTION_INSUFFICIENT_CREDIT_ERROR_CODE_1474),
            message(SubscriptionsError.Type.INSUFFICIENT_CREDIT, "declined"))
        // A message of a single space falls back to the type's default text, so a blank message is
        // handled like a missing one.
        assertEquals(Pair("The payment was refused.", R.string.SUBSCRIPTION_INSUFFICIENT_CREDIT_ERROR_CODE_1474),
            message(SubscriptionsError.Type.INSUFFICIENT_CREDIT, " "))
        // An activate-product error has no code resource: the second half of the pair is null.
        assertEquals(Pair("The billing system could not activate the package.", null),
            message(SubscriptionsError.Type.ACTIVATE_PRODUCT_ERROR, null))
        assertEquals(Pair("The subscription could not be changed.", R.string.iris_error_subscription_error_code),
            message(SubscriptionsError.Type.GENERIC_ERROR, null))
    }

    @Test
    fun noErrorMeansNoPackageToAdd() {
        // With no error at all, the upgrade's message "ignored" is not used.
        assertEquals(Pair("There are no packages to add.", R.string.iris_error_subscription_not_packages_code),
            message(null, "ignored"))
    }
}
