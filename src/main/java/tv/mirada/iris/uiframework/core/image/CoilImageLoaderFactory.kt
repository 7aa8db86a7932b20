package tv.mirada.iris.uiframework.core.image

import android.content.Context
import coil.ImageLoader
import coil.ImageLoaderFactory
import tv.mirada.iris.android.androidinterface.comms.interceptors.RequestMapperInterceptor
import tv.mirada.iris.android.androidinterface.model.ImageSizesConfiguration

/**
 * Builds Coil's image loader: URL locators are mapped to sized URLs, String URLs go through the
 * request mapper, and images are fetched with the client of [OkHttpClientProvider].
 */
class CoilImageLoaderFactory(
    private val context: Context,
    private val imgConf: ImageSizesConfiguration,
    private val interceptor: RequestMapperInterceptor?
) : ImageLoaderFactory {

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(context.applicationContext)
            .components {
                add(CoilRequestManager.URLImageLocatorMapper(imgConf))
                interceptor?.let { add(CoilRequestMapperInterceptor(it)) }
            }
            .okHttpClient(OkHttpClientProvider)
            .build()
}
