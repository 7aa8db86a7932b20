package tv.mirada.iris.android.androidinterface.comms.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the "includeAdult" query parameter of every request to what [includeAdult] says, so the
 * answers hold adult content only when the user may see it.
 */
class TvInfoIncludeAdultInterceptor(private val includeAdult: () -> Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
            .setQueryParameter("includeAdult", includeAdult().toString())
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
