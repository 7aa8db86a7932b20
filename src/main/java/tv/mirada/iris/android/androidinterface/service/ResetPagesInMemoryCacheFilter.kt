/*
 * Matches every page whatever it holds, so removeIf with it empties a page cache.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.ElementsPage

internal object ResetPagesInMemoryCacheFilter : (ElementsPage) -> Boolean {
    override fun invoke(
        @Suppress("UNUSED_PARAMETER")
        key: ElementsPage
    ) = true // remove all
}
