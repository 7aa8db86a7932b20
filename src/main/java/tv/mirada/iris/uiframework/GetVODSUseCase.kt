package tv.mirada.iris.uiframework

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.CoreService
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.domain.GetUserContextUseCase
import tv.mirada.iris.uiframework.domain.InfoProduct
import tv.mirada.iris.uiframework.domain.InfoSubscription
import tv.mirada.iris.uiframework.domain.InfoVOD
import tv.mirada.iris.uiframework.domain.Subscriptions
import tv.mirada.iris.uiframework.domain.VODS
import tv.mirada.iris.uiframework.utils.CoreDeliveryModule

/**
 * The VOD versions of a content as the details screen shows them: for each VOD programme, the
 * playable this device can play (and one for a remote box), its products and the user's purchases
 * of them; plus the services that sell them, subscribed or not, from the purchase repository.
 */
class GetVODSUseCase(
    private val playableUseCase: GetPlayableUseCase,
    private val purchaseRepository: PurchaseRepository,
    private val userContextUseCase: GetUserContextUseCase
) {

    fun getVods(deliveries: List<ContentDelivery>?): VODS {
        val now = Date()
        val vods = deliveries.orEmpty().filterIsInstance<VODProgramme>().map { programme ->
            val playables = programme.playables
            val playable = playableUseCase.getPlayable(playables)
            val remotePlayable = playables?.firstOrNull { CoreDeliveryModule.isRemotePlayable(it) }
            val products = programme.products.map { InfoProduct(it) }
            // A bought product is a rental while its purchase has not ended.
            val rentals = programme.products.mapNotNull { product ->
                purchaseRepository.getProductPurchase(product)?.let { purchase ->
                    InfoProduct(product, purchase.endDate, purchase.endDate?.after(now) ?: true)
                }
            }
            InfoVOD(programme, InfoVOD.Playables(playable, remotePlayable), products, rentals)
        }
        val availability = when {
            vods.isEmpty() -> VODS.Availability.UNAVAILABLE
            vods.any { it.playable?.playable != null } -> VODS.Availability.AVAILABLE
            else -> VODS.Availability.NOT_AVAILABLE_ON_DEVICE
        }
        val subscriptions = Subscriptions()
        vods.flatMap { vod -> vod.vodProgramme.products.mapNotNull { it.coreService } }
            .distinctBy { it.id }
            .forEach { subscriptions.merge(getServiceSubscriptions(it)) }
        return VODS(vods, availability, subscriptions)
    }

    /** The service as a subscription: subscribed when the user holds a purchase of it. */
    fun getServiceSubscriptions(service: CoreService): Subscriptions {
        val subscribed = purchaseRepository.getServicePurchase(service) != null
        val subscription = InfoSubscription(
            service, emptyList(), subscribed, null, false, false, 0, userContextUseCase.getStoreId()
        )
        return if (subscribed) Subscriptions(listOf(subscription)) else Subscriptions(emptyList(), listOf(subscription))
    }
}
