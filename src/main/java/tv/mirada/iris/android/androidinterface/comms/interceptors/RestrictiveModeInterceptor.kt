package tv.mirada.iris.android.androidinterface.comms.interceptors

import java.net.HttpURLConnection

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Invocation

/**
 * While [isRestrictive] says so, lets only the requests of [Mandatory] service methods through;
 * the others get a 403 answer without reaching the network.
 */
class RestrictiveModeInterceptor(private val isRestrictive: () -> Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val mandatory = request.tag(Invocation::class.java)?.method()?.isAnnotationPresent(Mandatory::class.java) == true
        if (mandatory || !isRestrictive()) {
            return chain.proceed(request)
        }
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(HttpURLConnection.HTTP_FORBIDDEN)
            .message("Restrictive mode")
            .body("".toResponseBody(null))
            .build()
    }
}
