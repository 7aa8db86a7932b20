package tv.mirada.iris.uiframework.core.image

import android.content.Context
import tv.mirada.iris.android.androidinterface.comms.interceptors.RequestMapperInterceptor
import tv.mirada.iris.android.androidinterface.model.ImageSizesConfiguration
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.assembler.Assemblers

/**
 * Shared arguments for [CoilRequestManager]: the app's image sizes configuration and the
 * interceptor that maps image URLs before Coil fetches them.
 */
object ImageDownloader {
    @JvmField
    val imageLoader: ImageSizesConfiguration = Assemblers.imageSizesConfiguration

    @JvmField
    val requestOptions: RequestMapperInterceptor? = AndroidIrisInterface.requestMapperInterceptor

    /** A new request manager; without a context the application context is used. */
    @JvmStatic
    fun with(context: Context?): CoilRequestManager =
        CoilRequestManager(context ?: Assemblers.applicationContext, imageLoader, requestOptions)

    /** A new request manager, as [with]. */
    @JvmStatic
    fun createRequestManager(context: Context?): CoilRequestManager = with(context)
}
