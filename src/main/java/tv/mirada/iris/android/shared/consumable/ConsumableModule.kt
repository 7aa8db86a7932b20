package tv.mirada.iris.android.shared.consumable

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseService

/**
 * Answers about the products (subscriptions, rentals, packages) through which deliveries are
 * consumed.
 */
object ConsumableModule {
    private const val RENTAL = "RENTAL"
    private const val PACKAGE = "PACKAGE"

    /** The products a delivery is offered through; empty without a delivery. */
    @JvmStatic
    fun getProducts(delivery: ContentDelivery?): ArrayList<Product> = delivery?.products ?: ArrayList()

    /** A product is a subscription when it carries subscription details. */
    @JvmStatic
    fun isSubscription(product: Product?): Boolean = product?.subscriptionDetails != null

    /** A subscription sold as a package. */
    @JvmStatic
    fun isSubscriptionPackage(product: Product?): Boolean =
        isSubscription(product) && PACKAGE == product?.productType

    /** A product offered for rent. */
    @JvmStatic
    fun isRental(product: Product?): Boolean = RENTAL == product?.offerType

    /**
     * The product with [code] among the user's purchased products; a product carrying just that
     * id when the user has not bought it.
     */
    @JvmStatic
    fun getProduct(code: String?): Product {
        val purchased = (AndroidIrisInterface.purchaseService as? PurchaseService)?.getPurchasedProducts()
        purchased?.forEach { item ->
            if (item is Product && (item.productId == code || item.id == code)) return item
        }
        return Product().apply {
            id = code
            productId = code
        }
    }

    /**
     * The logo of a subscription product: the logo of the channel its core service is named after,
     * null when the service hides its logo or no channel matches.
     */
    @JvmStatic
    fun getLogoLocator(product: Product?): ImageLocator? {
        val service = product?.getService() ?: return null
        if (service.hideLogo) return null
        val channels = AndroidIrisInterface.channelService?.getCurrentChannelList()?.channels ?: return null
        val channel = channels.firstOrNull { it.name != null && it.name == service.name } ?: return null
        return channel.images?.getTemplateLocator(Images.Type.LOGO)
    }

    /** The image shown for a product row: its logo. */
    @JvmStatic
    fun getProductImage(product: Product?): ImageLocator? = getLogoLocator(product)

    /**
     * A VOD without images falls back to the generic VOD icon unless it is offered only through
     * subscriptions, whose rows show the subscription logo instead.
     */
    @JvmStatic
    fun shouldUseDefaultImage(content: Content?, delivery: ContentDelivery?): Boolean {
        val products = getProducts(delivery)
        return products.isEmpty() || products.any { !isSubscription(it) }
    }
}
