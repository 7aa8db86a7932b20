package tv.mirada.iris.domain.model

import tv.mirada.iris.android.androidinterface.model.ImageLocator

/**
 * The small image shown on a node's cover (a product or channel logo), the kind of default icon
 * that stands in for it, and whether the node is new.
 */
data class ProductImage(
    val imageLocator: ImageLocator?,
    val defaultImage: DefaultImage?,
    val isNew: Boolean
) {

    /**
     * Exactly the values DefaultElementsDataModelMapper turns into an icon (its when lists them
     * all): a channel's logo stands on FREE (the default channel icon), a series on
     * SUBSCRIPTION_SERIE.
     */
    enum class DefaultImage {
        FREE,
        SUBSCRIPTION_FOLLOW_THE_SEASON,
        SUBSCRIPTION_SERIE,
        VOD_RENTAL,
        /** A series bought as a package (the rentals list). */
        VOD_SERIES,
        VOD_PURCHASE,
        VOD_EST,
        UNKNOWN,
        NETFLIX,
        START_OVER
    }
}
