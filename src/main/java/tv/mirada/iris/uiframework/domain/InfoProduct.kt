package tv.mirada.iris.uiframework.domain

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.Product

/**
 * One product of a VOD version as the extended info shows it. For a product the user has rented,
 * [rentalEnd] is the end of the rental window (null when it has none) and [active] tells whether
 * the rental can be watched now.
 */
class InfoProduct(
    @JvmField val product: Product,
    @JvmField val rentalEnd: Date? = null,
    @JvmField val active: Boolean = false
)
