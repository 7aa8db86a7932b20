package tv.mirada.iris.uiframework.core.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import tv.mirada.iris.android.androidinterface.model.AppImageLocator
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.uiframework.utils.getResourceId

/**
 * Loads images onto CanvasTargets for views that draw their images themselves (the home page
 * cells). Set locator, the resources and scale type, then call load for each target.
 */
class CanvasImageDownloader(private val context: Context) {

    var scaleType: ImageView.ScaleType? = null
    var locator: ImageLocator? = null

    /**
     * Drawable resource shown while the image loads.
     */
    var placeholderRes: Int? = null

    /**
     * Drawable resource shown when there is no image or it cannot be loaded.
     */
    var errorRes: Int? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The network request still in flight for each target, so a newer load can replace it.
     */
    private val pending = HashMap<CanvasTarget, Call>()

    /**
     * Loads the current locator into [target], asking for an image of about [width] x [height].
     * A URL image is fetched over the network; an app image is an app drawable of that name.
     */
    fun load(target: CanvasTarget?, width: Int, height: Int, hardwareAccelerated: Boolean) {
        target ?: return
        pending.remove(target)?.cancel()
        val error = errorRes?.let { drawable(it) }
        when (val locator = locator) {
            is URLImageLocator -> {
                target.setImage(drawable = placeholderRes?.let { drawable(it) })
                val request = try {
                    Request.Builder().url(locator.resolveUrl(pickSize(locator, width))).build()
                } catch (e: IllegalArgumentException) {
                    target.setErrorDrawable(error)
                    return
                }
                val config = if (hardwareAccelerated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Bitmap.Config.HARDWARE
                } else {
                    Bitmap.Config.ARGB_8888
                }
                val newCall = RetrofitServiceFactory.baseClient.newCall(request)
                pending[target] = newCall
                newCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        handler.post {
                            if (pending[target] === call) {
                                pending.remove(target)
                                target.setErrorDrawable(error)
                            }
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val bitmap = response.use {
                            val bytes = if (it.isSuccessful) it.body?.bytes() else null
                            bytes?.let { data ->
                                BitmapFactory.decodeByteArray(
                                    data, 0, data.size,
                                    BitmapFactory.Options().apply { inPreferredConfig = config }
                                )
                            }
                        }
                        handler.post {
                            if (pending[target] !== call) return@post
                            pending.remove(target)
                            if (bitmap != null) {
                                target.setImage(bitmap)
                                target.onImageLoaded()
                            } else {
                                target.setErrorDrawable(error)
                            }
                        }
                    }
                })
            }
            is AppImageLocator -> {
                val image = context.getResourceId(locator.imageName).takeIf { it != 0 }?.let { drawable(it) }
                if (image != null) {
                    target.setImage(drawable = image)
                    target.onImageLoaded()
                } else {
                    target.setErrorDrawable(error)
                }
            }
            else -> target.setErrorDrawable(error)
        }
    }

    private fun drawable(res: Int): Drawable? = try {
        AppCompatResources.getDrawable(context, res)
    } catch (e: Exception) {
        null
    }

    /**
     * The smallest size the locator offers for the requested width (S up to 200 px, M up to 400,
     * L up to 800, XL above), or its largest when none is big enough.
     */
    private fun pickSize(locator: URLImageLocator, width: Int): Images.Size {
        val wanted = when {
            width <= 200 -> Images.Size.S
            width <= 400 -> Images.Size.M
            width <= 800 -> Images.Size.L
            else -> Images.Size.XL
        }
        val offered = locator.sizes?.takeIf { it.isNotEmpty() } ?: return wanted
        return offered.filter { it >= wanted }.minOrNull() ?: offered.maxOrNull() ?: wanted
    }
}
