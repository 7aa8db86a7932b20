package tv.mirada.iris.android.androidinterface.comms

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches the responses for the headers named in [headerNames] and tells [callback] the value of
 * each one found, on [executor].
 */
class HeadersInterceptor(private val executor: Executor) : Interceptor {

    @JvmField
    val headerNames: MutableList<String> = CopyOnWriteArrayList()

    @JvmField
    @Volatile
    var callback: Callback? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val callback = callback ?: return response
        for (name in headerNames) {
            val value = response.header(name) ?: continue
            executor.execute { callback.onHeader(name, value) }
        }
        return response
    }

    interface Callback {
        fun onHeader(name: String, value: String)
    }
}
