/*
 * A function object that maps an InfoSubscription to its products property, returned without any
 * filtering.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.uiframework.domain.InfoSubscription

class VodLoaded3 : (InfoSubscription) -> List<Product> {
    override fun invoke(subscription: InfoSubscription): List<Product> = subscription.products
}
