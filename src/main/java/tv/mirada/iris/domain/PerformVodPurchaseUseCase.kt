package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.androidinterface.service.ServiceException

/**
 * Buys a VOD product through the purchase repository, answering with the product bought or the
 * reason it could not be. The household PIN is checked when the purchases ask for it
 * ([purchasesPinRequiredUseCase]).
 */
class PerformVodPurchaseUseCase(
    private val purchaseRepository: PurchaseRepository,
    private val purchasesPinRequiredUseCase: PurchasesPinRequiredUseCase
) {

    fun isPinRequired(): Boolean = purchasesPinRequiredUseCase.isPinRequired()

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
     * what is bought. pin is the household PIN given for it; a wrong or missing one is WRONG_PASSWORD
     * when the PIN is required.
     */
    fun purchase(product: Product, seriesId: String?, isStartOver: Boolean, pin: String? = null): Result<PurchaseError, Product> {
        if (purchaseRepository.getProductPurchase(product) != null) {
            return Result(PurchaseError.ALREADY_PURCHASED, null)
        }
        if (!product.isPurchasable) {
            return Result(PurchaseError.CONTENT_NOT_PURCHASABLE, null)
        }
        return try {
            if (purchaseRepository.purchaseProduct(product, pin ?: "", isPinRequired())) {
                Result(null, product)
            } else {
                Result(PurchaseError.CONTENT_NOT_PURCHASABLE, null)
            }
        } catch (e: ServiceException) {
            // 30: the PIN was not the household's.
            if (e.errorCode == 30) Result(PurchaseError.WRONG_PASSWORD, null)
            else Result(-1, -1, PurchaseError.NETWORK_ERROR, null, e)
        }
    }
}
