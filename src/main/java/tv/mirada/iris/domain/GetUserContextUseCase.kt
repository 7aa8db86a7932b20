package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.PurchaseRepository

/**
 * What the user's purchases depend on: the store the user buys from.
 */
class GetUserContextUseCase(private val purchaseRepository: PurchaseRepository) {

    fun getStoreId(): String = purchaseRepository.getStoreId()
}
