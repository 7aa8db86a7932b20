/*
 * Rewrites responses once the rest of the chain has returned them, reading the shared map afresh
 * on each call, so later edits to it apply to the next response.
 */
package tv.mirada.iris.android.androidinterface.comms.interceptors

import java.util.concurrent.ConcurrentHashMap

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets [headers] on every successful response, replacing the values the server sent.
 */
class ModifySuccessResponseHeadersInterceptor : Interceptor {

    val headers: MutableMap<String, String> = ConcurrentHashMap()

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful || headers.isEmpty()) {
            return response
        }
        val builder = response.newBuilder()
        for ((name, value) in headers) {
            // header() replaces any value of the same name rather than adding a second one.
            builder.header(name, value)
        }
        return builder.build()
    }
}
