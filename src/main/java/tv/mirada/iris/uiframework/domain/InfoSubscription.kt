package tv.mirada.iris.uiframework.domain

import tv.mirada.iris.android.androidinterface.model.CoreService
import tv.mirada.iris.android.androidinterface.model.Product

/**
 * A service (subscription package) that gives access to a content, with the products that sell
 * it and whether the user already has it.
 */
class InfoSubscription(
    @JvmField val service: CoreService,
    @JvmField val products: List<Product>,
    @JvmField val subscribed: Boolean,
    /** The product type of the subscription ("BUNDLE", "LEGACY" ...), null when not known. */
    @JvmField val subscriptionType: String?,
    @JvmField val isHidden: Boolean,
    @JvmField val isBundleSubscribed: Boolean,
    private val priority: Int,
    /** The store that sells it, null when any store does. */
    @JvmField val storeId: String?
) {
    /** Ranks offers: a higher number is a better subscription. */
    fun priority(): Int = priority

    val title: String?
        get() = service.name
}
