package tv.mirada.iris.screens.extendedinfo

import android.widget.ImageView

import tv.mirada.iris.uiframework.core.image.ImageRequestManager

/**
 * The artwork of a dense details page could not be loaded: the generic image in [imageView] is
 * shown whole (CENTER_INSIDE).
 */
class BackgroundTarget(private val imageView: ImageView?) : ImageRequestManager.OnErrorCallback {

    override fun onError() {
        imageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
    }
}
