package unnamed

import tv.mirada.iris.android.androidinterface.model.Purchase
import tv.mirada.iris.android.televisa.pvr.view.MyRentalsFragment

/**
 * A tap on the rentals grid: opens the purchase at the tapped position of [purchases], the list
 * the grid's cells were built from.
 */
class PurchaseClickListener(
    private val fragment: MyRentalsFragment,
    private val purchases: List<Purchase>
) {
    fun onItemClick(position: Int) {
        purchases.getOrNull(position)?.let { fragment.openPurchase(it) }
    }
}
