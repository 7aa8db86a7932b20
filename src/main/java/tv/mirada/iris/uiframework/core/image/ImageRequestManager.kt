package tv.mirada.iris.uiframework.core.image

import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * Request manager for loading images.
 * Loads images, handle different type of views.
 */
abstract class ImageRequestManager {
    @JvmField
    var locator: ImageLocator? = null
    var placeholderRes: Int? = null
    @JvmField
    var errorRes: Int? = null
    @JvmField
    var scaleType: ImageView.ScaleType? = null
    var firstScaleType: ImageView.ScaleType? = null
    var secondaryScaleType: ImageView.ScaleType? = null

    companion object {
        private val imageLocators: Map<View, ImageLocator> = ConcurrentHashMap<View, ImageLocator>()
    }

    /**
     * Views and callbacks are held weakly so this manager does not keep them alive. Every use goes
     * through get() and skips collected ones.
     */
    var primaryView: WeakReference<View>? = null
    var secondaryView: WeakReference<View>? = null
    var loadCallback: WeakReference<OnLoadCallback>? = null
    var errorCallback: WeakReference<OnErrorCallback>? = null

    abstract fun cancelRequests()

    abstract fun prepare()

    open fun display(imageView: ImageView) {
        //If there's no image locator, remove the image and cancel pending requests
        val currentLocator = locator
        if (currentLocator == null) {
            imageView.setImageDrawable(null)
            cancelRequests()
            showPlaceholder(imageView)
            return
        } else {
            // With a locator set, the primary view is shown and the secondary view hidden.
            // showPlaceholder below then swaps them until an image arrives.
            firstScaleType?.let { imageView.scaleType = it }
            secondaryView?.get()?.visibility = View.INVISIBLE
            primaryView?.get()?.visibility = View.VISIBLE
            // Only URL image locators are handled here
            val urlImageLocator = currentLocator as URLImageLocator
            // Any locator that is not a URL locator fails the cast above with ClassCastException
            // before prepare runs.
            prepare()

            // This also fires errorCallback and shows the secondary view, even though a locator is
            // set.
            showPlaceholder(imageView)
        }
    }

    /**
     * Loads an image url onto a canvas. Resizing is allowed.
     * @param target   the view that will receive the canvas, it should change its dimensions without resizing the bitmap
     * @param width    the width we want, used to pick the image size
     * @param height   the height desired, used to pick the image size
     * @param hardwareAccelerated    true if hardware bitmaps may be used for the image
     */
    abstract fun loadCanvas(
        target: CanvasTarget?,
        width: Int,
        height: Int,
        hardwareAccelerated: Boolean
    )

    fun showPlaceholder(imageView: ImageView?) {
        val secondaryView = secondaryView?.get()
        val primaryView = primaryView?.get()
        secondaryView?.visibility = View.VISIBLE
        // A single view may serve as both, and hiding it here would undo making it visible.
        if (primaryView != null && primaryView !== secondaryView) {
            primaryView.visibility = View.INVISIBLE
        }

        // errorRes is a drawable resource id. Nothing is set when it is null.
        errorRes?.let { placeholder ->
            imageView?.setImageResource(placeholder)
        }

        // Fired on every placeholder display, including when the locator is null.
        errorCallback?.get()?.onError()

        // Resets the view to the default scale type
        secondaryScaleType?.let { secondaryScaleType ->
            imageView?.scaleType = secondaryScaleType
        }
    }

    interface OnLoadCallback {
        fun onLoad()
    }

    /**
     * Interface for callback after load error
     */
    interface OnErrorCallback {
        fun onError()
    }
}
