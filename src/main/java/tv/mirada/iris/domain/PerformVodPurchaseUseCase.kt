package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.androidinterface.service.ServiceException

/**
 * Buys a VOD product through the purchase repository, answering with the product bought or the
 * reason it could not be.
 */
class PerformVodPurchaseUseCase(private val purchaseRepository: PurchaseRepository) {

    enum class PurchaseError {
        CONTENT_NOT_PURCHASABLE,
        WRONG_PASSWORD,
        ALREADY_PURCHASED,
        NO_CONNECTION,
        NETWORK_ERROR,
        INSUFFICIENT_CREDIT
    }

    /**
     * Runs on a background thread. seriesId names the series the product belongs to (null for a
     * single programme); isStartOver marks a purchase made to start an event over. Neither changes
     * what is bought.
     */
    fun purchase(product: Product, seriesId: String?, isStartOver: Boolean): Result<PurchaseError, Product> {
        if (purchaseRepository.getProductPurchase(product) != null) {
            return Result(PurchaseError.ALREADY_PURCHASED, null)
        }
        if (!product.isPurchasable) {
            return Result(PurchaseError.CONTENT_NOT_PURCHASABLE, null)
        }
        return try {
            if (purchaseRepository.purchaseProduct(product, product.id, false)) {
                Result(null, product)
            } else {
                Result(PurchaseError.CONTENT_NOT_PURCHASABLE, null)
            }
        } catch (e: ServiceException) {
            Result(-1, -1, PurchaseError.NETWORK_ERROR, null, e)
        }
    }
}
