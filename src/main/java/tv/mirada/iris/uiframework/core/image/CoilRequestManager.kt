package tv.mirada.iris.uiframework.core.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.dispose
import coil.map.Mapper
import coil.request.Disposable
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.Options
import coil.request.SuccessResult
import coil.size.Dimension
import coil.target.Target
import okhttp3.Interceptor
import tv.mirada.iris.android.androidinterface.comms.interceptors.RequestMapperInterceptor
import tv.mirada.iris.android.androidinterface.model.AppImageLocator
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.ImageSizesConfiguration
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.domain.SelectImageSizeUseCase

/**
 * Request manager for loading images with Coil.
 * Loads images, handle different type of views.
 *
 * @param context context to use for Coil initialization.
 * @param imgConf ImageConfiguration for locators like ImageType.
 * @param interceptor interceptor to pass to Coil to map requests before sending.
 */
class CoilRequestManager(
    private val context: Context,
    private val imgConf: ImageSizesConfiguration,
    interceptor: RequestMapperInterceptor?
) : ImageRequestManager() {
    /**
     * Every enqueued request is kept here until cancelRequests disposes them all. display and
     * loadCanvas add one entry per URL load, and only cancelRequests clears the list.
     */
    private var disposables: MutableList<Disposable?> = ArrayList()
    private var appImageProvider: AppImageProvider? = null
    private var imageView: ImageView? = null

    companion object {
        private var initialized = false
        /**
         * OkHttpClientProvider reads this list each time it builds a client, so an entry only
         * applies if it is added before that happens.
         */
        val interceptors = ArrayList<Interceptor>()
    }

    init {
        // Coil's singleton image loader is only set up once for all managers
        if (!initialized) {
            synchronized(CoilRequestManager) {
                // Checked again inside the lock so that two managers created at the same time
                // cannot both install a loader.
                if (!initialized) {
                    // Only the first instance's context, imgConf and interceptor reach the loader.
                    // Values passed to later instances are not applied to it.
                    val imageLoaderFactory = CoilImageLoaderFactory(context, imgConf, interceptor)
                    Coil.setImageLoader(imageLoaderFactory)
                    initialized = true
                }
            }
        }
    }

    override fun cancelRequests() {
        // Clearing the locator makes the next display take the empty path and show the
        // placeholder.
        locator = null
        for (disposable in disposables) {
            disposable?.dispose()
        }
        disposables.clear()
    }

    override fun prepare() {}

    override fun display(imageView: ImageView) {
        this.imageView = imageView
        locator?.let { locator ->
            //Display requested image using Coil or the app image provider
            if (locator is URLImageLocator) {
                val urlImageLocator: URLImageLocator = locator

                // Allow hardware bitmaps only when the view is hardware accelerated
                val hardwareAccelerated: Boolean = imageView.isHardwareAccelerated

                // Now call Coil with our seleector, and load into the view
                this.imageView?.let { imageView ->
                    applyScaleTypes(imageView)
                    val imageLoader = Coil.imageLoader(context)
                    // The locator itself is the request data, so a registered Mapper such as
                    // URLImageLocatorMapper must turn it into a URL.
                    val request = ImageRequest.Builder(imageView.context)
                        .data(urlImageLocator)
                        .target(imageView)

                    // placeholderRes is the drawable resource id for the placeholder, and errorRes
                    // the one for the error image. Both are optional.
                    this.placeholderRes?.let {
                        request.placeholder(it)
                    }

                    this.errorRes?.let {
                        request.error(it)
                    }

                    // In the listener, start shows the primary view and success hides both views.
                    // Error and cancel show the secondary view, and error also hides the primary
                    // one.
                    request.allowHardware(hardwareAccelerated)
                        .listener(object : ImageRequest.Listener {
                            override fun onStart(request: ImageRequest) {
                                primaryView?.get()?.visibility = View.VISIBLE
                            }

                            override fun onCancel(request: ImageRequest) {
                                secondaryView?.get()?.visibility = View.VISIBLE
                            }

                            override fun onError(request: ImageRequest, result: ErrorResult) {
                                primaryView?.get()?.visibility = View.INVISIBLE
                                secondaryView?.get()?.visibility = View.VISIBLE
                                // Callbacks are weak references, so a collected callback is
                                // skipped silently.
                                errorCallback?.get()?.onError()
                            }

                            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                primaryView?.get()?.visibility = View.INVISIBLE
                                secondaryView?.get()?.visibility = View.INVISIBLE
                                loadCallback?.get()?.onLoad()
                            }
                        })

                    // The Disposable is kept so that cancelRequests can stop this load.
                    val disposable = imageLoader.enqueue(request.build())
                    disposables.add(disposable)
                }
            } else if (locator is AppImageLocator) {
                val appImageLocator: AppImageLocator = locator
                applyScaleTypes(imageView)
                // The provider's result is not used here. The view always gets the errorRes image
                // below, or nothing.
                appImageProvider?.loadImage(
                    appImageLocator.imageName,
                    appImageLocator.imageType
                )
                // The lazy is read at once through .value. If getDrawable throws for the errorRes
                // id, the view gets null and is cleared.
                imageView.setImageDrawable(lazy {
                    try {
                        if (this.errorRes != null) this.errorRes?.let {
                            AppCompatResources.getDrawable(
                                context,
                                it
                            )
                        } else null
                    } catch (e: Throwable) {
                        null
                    }
                }.value)
            }
        } ?: run {
            // The locator is null, cancel pending requests and show placeholder
            imageView.setImageDrawable(null)
            // Cancels any Coil request still attached to this view, so a late result cannot
            // overwrite the cleared image.
            imageView.dispose()
            // The placeholder path only runs if errorRes is set; otherwise the view is left empty.
            errorRes?.let {
                showPlaceholder(imageView)
            }
        }
    }

    override fun loadCanvas(
        target: CanvasTarget?,
        requestWidth: Int,
        requestHeight: Int,
        hardwareAccelerated: Boolean
    ) {
        this.locator?.let { locator ->
            if (locator is URLImageLocator) {
                val urlImageLocator: URLImageLocator = locator
                val size = urlImageLocator.type
                // With no size type, the raw url is loaded and the requested dimensions play no
                // part in choosing it.
                val url = if (size != null) {
                    SelectImageSizeUseCase(
                        imgConf, size
                    ).getImageUrl(urlImageLocator, requestWidth, requestHeight)
                } else {
                    urlImageLocator.url
                }
                // Here the data is already a String URL, so no Mapper is involved, and
                // interceptors that rewrite String data apply.
                val requestBuilder = ImageRequest.Builder(context)
                    .data(url)
                    .allowHardware(hardwareAccelerated)

                placeholderRes?.let {
                    requestBuilder.placeholder(it)
                }

                errorRes?.let {
                    requestBuilder.error(it)
                }

                val request = requestBuilder
                    .target(object : Target {
                        // Example: requestWidth 0 and requestHeight 180 with a 320x200 drawable
                        // give a 320x180 bitmap.
                        override fun onSuccess(result: Drawable) {
                            //Use the requested size, falling back to the drawable's intrinsic size
                            val w = if (requestWidth <= 0) {
                                result.intrinsicWidth
                            } else {
                                requestWidth
                            }

                            val h = if (requestHeight <= 0) {
                                result.intrinsicHeight
                            } else {
                                requestHeight
                            }
                            //Draw the received drawable into the canvas, and callback the success listener
                            val bm = result.toBitmap(w, h, Bitmap.Config.ARGB_8888)
                            target?.let { target ->
                                target.setImage(bm)
                                target.onImageLoaded()
                            }
                        }

                        override fun onError(error: Drawable?) {
                            target?.setErrorDrawable(error)
                        }

                        override fun onStart(placeholder: Drawable?) {
                            //Triggered when the request starts
                            target?.setImage(drawable = placeholder)
                        }
                    })
                    .build()

                disposables.add(Coil.imageLoader(context).enqueue(request))
            } else if (locator is AppImageLocator) {
                // With no target, nothing is done for app images, not even the provider call.
                if (target != null) {
                    appImageProvider?.let {
                        val appImageLocator: AppImageLocator = locator
                        it.loadImage(
                            appImageLocator.imageName,
                            appImageLocator.imageType
                        )
                    }

                    // The target gets errorRes as its error drawable. If that id cannot
                    // be resolved, it gets null.
                    target.setErrorDrawable(
                        lazy {
                            try {
                                if (this.errorRes != null) this.errorRes?.let {
                                    AppCompatResources.getDrawable(
                                        context,
                                        it
                                    )
                                } else null
                            } catch (e: Throwable) {
                                null
                            }
                        }.value
                    )
                }
            }
        }
            ?: run { // The locator is null, show the error drawable if there is one
                errorRes?.let { placeholder ->
                    val drawable = AppCompatResources.getDrawable(context, placeholder)
                    drawable?.let { target?.setErrorDrawable(it) }
                    // Returning the id stops the fallback below from running even when getDrawable
                    // returns null. The secondary view is therefore shown only when errorRes is
                    // unset.
                    placeholder
                } ?: run {
                    // Without an error drawable, show the secondary view
                    secondaryView?.get()?.let { it.visibility = View.VISIBLE }
                }
            }
    }

    /**
     * Loads are started with no target, so nothing is displayed, and each Disposable is kept for
     * cancelRequests. A null locator does nothing.
     */
    fun loadLocator(locator: ImageLocator?, requestWidth: Int, requestHeight: Int) {
        locator?.let { locator ->
            if (locator is URLImageLocator) {
                val size = locator.type
                // With a size type, the use case picks a URL for requestWidth x requestHeight.
                // Without one, locator.url is used as is.
                val url = size?.let { SelectImageSizeUseCase(imgConf, it) }
                    ?.getImageUrl(locator, requestWidth, requestHeight) ?: locator.url

                val requestBuilder = ImageRequest.Builder(context)
                    .data(url)

                val request = requestBuilder.build()
                disposables.add(Coil.imageLoader(context).enqueue(request))
            } else if (locator is AppImageLocator) {
                appImageProvider?.let {
                    val appImageLocator: AppImageLocator = locator
                    it.loadImage(
                        appImageLocator.imageName,
                        appImageLocator.imageType
                    )
                }
            }
        }
    }

    /**
     * Only views still reachable through the weak references are updated, and only when they are
     * ImageViews. An unset scale type leaves its view unchanged.
     */
    private fun applyScaleTypes(imageView: ImageView) {
        this.firstScaleType?.let {
            (primaryView?.get() as? ImageView)?.scaleType = it
        }
        this.secondaryScaleType?.let {
            (secondaryView?.get() as? ImageView)?.scaleType = it
        }
        this.scaleType?.let { imageView.scaleType = it }
    }

    class URLImageLocatorMapper(val sizesConfiguration: ImageSizesConfiguration) :
        Mapper<URLImageLocator, String> {

        /**
         * Turns a locator into the URL Coil fetches, sized by the size Coil resolved for the
         * request.
         */
        override fun map(data: URLImageLocator, options: Options): String {
            val dimensions = options.size
            // A dimension that is not in pixels, such as Dimension.Undefined, becomes 0. For
            // example, a size of 300 x Undefined asks for 300 x 0.
            val requestWidth = (dimensions.width as? Dimension.Pixels)?.px ?: 0
            val requestHeight = (dimensions.height as? Dimension.Pixels)?.px ?: 0

            val size = data.type
            val url =
                size?.let { SelectImageSizeUseCase(sizesConfiguration, it) }
                    ?.getImageUrl(data, requestWidth, requestHeight) ?: data.url

            val name = size.toString()

            return url
        }
    }
}
