/*
 * Pairs a series' source context with the products offering it.
 */
package tv.mirada.iris.android.androidinterface.model

data class ElementsSeriesInfo(
        val context: ElementsContext?,
        val products: List<ElementsProduct>?
)
