package tv.mirada.iris.android.shared.image

import tv.mirada.iris.android.androidinterface.model.ImageLocator

/**
 * The picture shown for a purchasable product or delivery: an image to load (null when there is
 * none) and the drawable shown while it loads, when it fails or in its place.
 */
class ProductImages {
    @JvmField
    var placeholderResId: Int = 0

    @JvmField
    var imageUrl: ImageLocator? = null
}
