package unnamed

import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.shared.delivery.ProductDelivery

/**
 * Adapts a Kotlin function to a listener, chosen by [index]:
 * 0, a delivery selection: the chosen product delivery's content delivery goes to [function].
 */
class Function1Wrapper(
    private val index: Int,
    private val function: Function1<ContentDelivery, Unit>
) : DeliveryHelper.ProductDeliverySelectionListener<Nothing, Nothing> {

    override fun onDeliverySelected(delivery: ProductDelivery) {
        when (index) {
            0 -> delivery.contentDelivery?.let { function(it) }
            else -> throw IllegalArgumentException("Unknown wrapper $index")
        }
    }
}
