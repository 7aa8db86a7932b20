package tv.mirada.iris.uiframework.core.image

import android.graphics.drawable.Drawable

/**
 * Provides images that the app holds itself, found by name and type (AppImageLocator).
 */
interface AppImageProvider {
    fun loadImage(imageName: String, imageType: String): Drawable?
}
