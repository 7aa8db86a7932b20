/*
 * Builds a new OkHttp client on each call, with the headers interceptor first and then each entry
 * of CoilRequestManager.interceptors in list order.
 */
package tv.mirada.iris.uiframework.core.image

import okhttp3.OkHttpClient
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

internal object OkHttpClientProvider : Function0<OkHttpClient> {
    /**
     *  OkHttpClient provider
     */
    override fun invoke(): OkHttpClient {
        val httpBuilder = OkHttpClient.Builder()

        httpBuilder.addInterceptor(AndroidIrisInterface.addHeadersInterceptor)

        // Interceptors added to this list later do not reach clients already built.
        for (interceptor in CoilRequestManager.interceptors) {
            httpBuilder.addInterceptor(interceptor)
        }

        return httpBuilder.build()
    }
}
