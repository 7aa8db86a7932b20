package tv.mirada.iris.domain

import org.apache.commons.lang3.ArrayUtils
import tv.mirada.iris.android.androidinterface.model.ImageSizesConfiguration
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * Determines which image size of the [URLImageLocator] context's list of sizes should be used for displaying the content.
 *
 */
class SelectImageSizeUseCase(
        private val config: ImageSizesConfiguration,
        private val imageType: Images.Type?
) {

    /**
     * @param urlImageLocator a URLImageLocator (or one of its subclasses)
     * @param width width of the View the image will be displayed on
     * @param height height of the View the image will be displayed on
     *
     * @return the original url if [urlImageLocator] is null, has no sizes or has no type. The correct image size URL otherwise
     */
    fun getImageUrl(urlImageLocator: URLImageLocator?, width: Int, height: Int): String {
        // A locator with no sizes or no type falls back to its own url. A null locator gives an
        // empty string.
        return urlImageLocator?.let { locator ->
            if (ArrayUtils.getLength(locator.sizes) == 0 || locator.type == null) {
                return@let null
            }

            locator.resolveUrl(urlImageLocator.sizes.selectImageSize(width, height))
        }
        ?: urlImageLocator?.url
        ?: ""
    }

    /**
     * Example: size widths 100, 200 and 400 with height fitting. A 150-wide view gets 200, and a
     * 500-wide view gets 400, the largest.
     */
    private fun Array<Images.Size>.selectImageSize(width: Int, height: Int): Images.Size? {
        if (isEmpty()) {
            return null
        }

        // Uses the natural order of Images.Size. firstOrNull and last() below assume it runs from
        // smallest to largest.
        val sizes = this.sorted()

        return sizes.firstOrNull {
            // Select the first (i.e. smallest) image size available whose width and height are big enough
            width <= config.getWidth(imageType, it) &&
                    height <= config.getHeight(imageType, it)
        } ?:
        // If none available, select the largest one by default
        sizes.last()
    }
}
