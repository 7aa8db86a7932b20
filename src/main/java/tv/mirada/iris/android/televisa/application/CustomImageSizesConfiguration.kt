package tv.mirada.iris.android.televisa.application

import android.content.res.Resources
import tv.mirada.iris.android.androidinterface.model.ImageSizesConfiguration
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * The pixel dimensions of each image size, read once from the app's resources
 * (image_size_widths and image_size_heights, one entry per Images.Size). Every image type has the
 * same dimensions.
 */
class CustomImageSizesConfiguration(resources: Resources) : ImageSizesConfiguration {

    private val widths = resources.getIntArray(R.array.image_size_widths)
    private val heights = resources.getIntArray(R.array.image_size_heights)

    override fun getWidth(type: Images.Type?, size: Images.Size): Int = widths[size.ordinal]

    override fun getHeight(type: Images.Type?, size: Images.Size): Int = heights[size.ordinal]
}
