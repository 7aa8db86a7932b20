package tv.mirada.iris.android.androidinterface.comms.interceptors

import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Makes the responses to the request paths ending in one of [paths] cacheable for [maxAge]
 * seconds. Unless [overwrite] is set, a response that already has a Cache-Control header keeps it.
 */
class ModifyCacheResponseHeadersInterceptor : Interceptor {

    var maxAge: Int = 0
    var overwrite: Boolean = false
    val paths: MutableList<String> = CopyOnWriteArrayList()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val path = request.url.encodedPath
        if (paths.none { path.endsWith(it) }) {
            return response
        }
        if (!overwrite && response.header("Cache-Control") != null) {
            return response
        }
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$maxAge")
            .build()
    }
}
