package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.Purchase

/**
 * Checks the time window of [purchase], bought by the user [userId] through [service]: true while
 * it has started (no start date counts as started) and has not ended.
 */
class PurchaseValidationTask(
    val service: PurchaseService,
    val userId: String,
    val purchase: Purchase
) {

    fun execute(): Boolean {
        val now = System.currentTimeMillis()
        val startDate = purchase.startDate
        return (startDate == null || startDate.time <= now) && !PurchaseService.isPurchaseStarted(purchase, now)
    }
}
