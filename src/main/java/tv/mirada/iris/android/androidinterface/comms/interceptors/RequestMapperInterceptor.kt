package tv.mirada.iris.android.androidinterface.comms.interceptors

import java.util.concurrent.ConcurrentHashMap

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Sends requests to other addresses: a request whose URL starts with a key of [mappings] goes to
 * the same URL with that start replaced by the key's value. Other requests pass unchanged.
 */
class RequestMapperInterceptor : Interceptor {

    /** URL prefix to replacement prefix, e.g. "https://images.example.com/" to a local address. */
    val mappings: MutableMap<String, String> = ConcurrentHashMap()

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(map(chain.request()))

    fun map(request: Request): Request {
        val url = request.url.toString()
        for ((prefix, replacement) in mappings) {
            if (url.startsWith(prefix)) {
                val mapped = (replacement + url.substring(prefix.length)).toHttpUrlOrNull() ?: return request
                return request.newBuilder().url(mapped).build()
            }
        }
        return request
    }
}
