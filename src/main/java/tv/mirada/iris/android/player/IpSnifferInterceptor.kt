package tv.mirada.iris.android.player

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp network interceptor that remembers the address of the server each request was sent to,
 * so the player can report where its stream comes from.
 */
class IpSnifferInterceptor : Interceptor {

    @Volatile
    var ipAddress: String? = null
        private set

    override fun intercept(chain: Interceptor.Chain): Response {
        chain.connection()?.socket()?.inetAddress?.hostAddress?.let { ipAddress = it }
        return chain.proceed(chain.request())
    }
}
