package tv.mirada.iris.android.shared.delivery

import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Product

/**
 * A delivery offered for selection, with the product it is bought through (null when none).
 */
class ProductDelivery(
    @JvmField val product: Product?,
    @JvmField val contentDelivery: ContentDelivery?
)
