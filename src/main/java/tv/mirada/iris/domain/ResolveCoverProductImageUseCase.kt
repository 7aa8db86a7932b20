package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.model.ElementsProduct
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.service.ChannelService
import tv.mirada.iris.domain.model.ProductImage

/**
 * The small image shown on a node's cover: the logo of the product that sells the delivery, or,
 * for a channel's delivery, the channel's logo.
 */
class ResolveCoverProductImageUseCase(val channelService: ChannelService) {

    /**
     * The first product of the delivery that shows its logo and has an image wins. Without such
     * a product a delivery on a channel gets the channel's logo. Null when neither applies.
     */
    fun resolve(delivery: ElementsDelivery?): ProductImage? {
        delivery ?: return null
        val product = delivery.products
            ?.filterIsInstance<ElementsProduct>()
            ?.firstOrNull { it.image != null && !it.hideLogo }
        if (product != null) {
            return ProductImage(product.image, null, false)
        }
        val channelId = delivery.channelId ?: return null
        val channel = channelService.getCurrentChannelList().findChannelById(channelId)
        return ProductImage(
            channel?.images?.getTemplateLocator(Images.Type.LOGO),
            null,
            false
        )
    }
}
