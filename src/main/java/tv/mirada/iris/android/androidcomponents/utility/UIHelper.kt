package tv.mirada.iris.android.androidcomponents.utility

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.widget.ImageView
import tv.mirada.iris.android.shared.image.ProductImages
import tv.mirada.iris.uiframework.core.image.ImageDownloader

/**
 * Lets the activity turn as [mode] says.
 */
fun setOrientation(activity: Activity?, mode: OrientationMode) {
    activity?.changeRequestedOrientation(mode)
}

/**
 * Keeps the activity in the orientation it has now.
 */
fun lockOrientation(activity: Activity?) {
    val current = activity ?: return
    current.requestedOrientation =
        if (current.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
}

/**
 * Keeps the activity in the orientation that [mode] gives.
 */
fun Activity.lockOrientation(mode: OrientationMode) {
    changeRequestedOrientation(mode)
}

/**
 * Lets the activity follow the sensor again.
 */
fun unlockOrientation(activity: Activity?) {
    activity?.changeRequestedOrientation(OrientationMode.SENSOR)
}

/**
 * Shows [images] in [imageView]: the image at [ProductImages.imageUrl] when there is one, with
 * [ProductImages.placeholderResId] while it loads or when it fails; otherwise just the placeholder.
 * Null [images] leave the view as it is.
 */
fun setProductImage(images: ProductImages?, imageView: ImageView) {
    if (images == null) return
    val locator = images.imageUrl
    if (locator == null) {
        imageView.setImageResource(images.placeholderResId)
        return
    }
    val manager = ImageDownloader.with(imageView.context)
    manager.locator = locator
    manager.placeholderRes = images.placeholderResId
    manager.errorRes = images.placeholderResId
    manager.display(imageView)
}
