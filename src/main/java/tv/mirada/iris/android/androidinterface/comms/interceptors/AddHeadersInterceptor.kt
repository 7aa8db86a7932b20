package tv.mirada.iris.android.androidinterface.comms.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers that [headersProvider] gives to every request, except those the request
 * already sets itself.
 */
class AddHeadersInterceptor(private val headersProvider: () -> Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        for ((name, value) in headersProvider()) {
            if (request.header(name) == null) {
                builder.addHeader(name, value)
            }
        }
        return chain.proceed(builder.build())
    }
}
