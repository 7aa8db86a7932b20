/*
 * A callback that decides whether a delivered VOD programme counts as purchased before playing it.
 * Deliveries with no products or any consumable product count as purchased straight away;
 * otherwise each product is checked against the purchase repository. Purchased deliveries go to
 * bookmark playback with the stored bookmark, and the others go to the stored programme's content
 * page.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.ExternalBookmark
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.uiframework.utils.ConsumableModule

internal class ExtendedInfoPresenterSeriesLoaded321(
    private val presenter: ExtendedInfoPresenter,
    private val programme: VODProgramme,
    private val bookmark: ExternalBookmark,
    flag: Boolean
) : kotlin.jvm.functions.Function1<tv.mirada.iris.android.androidinterface.model.VODProgramme,kotlin.Unit> {
    override fun invoke(delivery: VODProgramme) {
        val products = delivery.products
        // A null or empty product list, or any consumable product, skips every purchase lookup.
        val anConsumable = products.isNullOrEmpty() || products.any {
            ConsumableModule.isConsumable(it) }
        val isPurchased = if (anConsumable) true
        else {
            val purchases = mutableListOf<Product>()
            // A VOD subscription product matches through a service purchase, or else a purchase
            // found for its related services; any other product needs its own product purchase.
            delivery.products?.forEach { product ->
                if (product != null && "SUBSCRIPTION" == product.type && "VOD" == product.serviceType) {
                    val servicePurchase = (AndroidIrisInterface.service as PurchaseRepository).getServicePurchase(product.service)
                    if (servicePurchase != null) {
                        purchases.add(product)
                    } else if (product.service.relatedServices?.let { sportSub ->
                            (AndroidIrisInterface.service as PurchaseRepository).findPurchase(sportSub) } != null) {
                        purchases.add(product)
                    }
                } else {
                    if ((AndroidIrisInterface.service as PurchaseRepository).getProductPurchase(product) != null) {
                        purchases.add(product)
                    }
                }
            }
            // One matching product is enough, since the list is only counted.
            purchases.size > 0
        }
        // When not purchased, this navigates with the stored programme, not the delivery; when
        // purchased, the delivery is passed as a one-item list.
        if (!isPurchased)
            presenter.wireframe.navigateToContent(programme.content, programme)
        else
            presenter.wireframe.navigateToBookmarks(listOf(delivery), bookmark, true)
    }
}
