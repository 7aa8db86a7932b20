package tv.mirada.iris.screens.extendedinfo

import android.widget.ImageView

import tv.mirada.iris.uiframework.core.image.ImageRequestManager

/**
 * The artwork of a dense details page has loaded: it fills [imageView] (CENTER_CROP).
 */
class PosterTarget(private val imageView: ImageView?) : ImageRequestManager.OnLoadCallback {

    override fun onLoad() {
        imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
