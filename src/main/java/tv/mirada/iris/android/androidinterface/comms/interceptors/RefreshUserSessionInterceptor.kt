package tv.mirada.iris.android.androidinterface.comms.interceptors

import java.net.HttpURLConnection

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import tv.mirada.iris.android.utilities.Clock

/**
 * Renews the user's session when the platform answers 401 to a request made with it, then sends
 * the request again with the new token. If the session cannot be renewed, [Callbacks.onSessionExpired]
 * is called and the 401 answer is returned.
 *
 * Renewals are serialized: a request that fails with a token another request has already renewed
 * is just sent again, and after one renewal no other is tried for [MIN_RENEWAL_INTERVAL_MILLIS].
 */
class RefreshUserSessionInterceptor : Interceptor {

    /** Times the renewals; the system clock until one is set. */
    @Volatile
    var clock: Clock? = null

    @Volatile
    var callbacks: Callbacks? = null

    private val lock = Any()
    private var lastRenewalMillis = 0L

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val callbacks = callbacks
        val sentToken = callbacks?.getSessionToken()
        val response = chain.proceed(request)
        if (callbacks == null || sentToken == null || response.code != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return response
        }

        val renewed = synchronized(lock) {
            val current = callbacks.getSessionToken()
            if (current != null && current != sentToken) {
                true
            } else if (now() - lastRenewalMillis < MIN_RENEWAL_INTERVAL_MILLIS) {
                return response
            } else {
                lastRenewalMillis = now()
                callbacks.refreshSession()
            }
        }
        if (!renewed) {
            callbacks.onSessionExpired()
            return response
        }

        val newToken = callbacks.getSessionToken() ?: return response
        response.close()
        return chain.proceed(withToken(request, sentToken, newToken))
    }

    private fun now(): Long = clock?.currentTimeMillis() ?: System.currentTimeMillis()

    /**
     * [request] with every query parameter and header value that held [oldToken] given
     * [newToken] instead.
     */
    private fun withToken(request: Request, oldToken: String, newToken: String): Request {
        val url = request.url.newBuilder()
        for (name in request.url.queryParameterNames) {
            if (request.url.queryParameter(name) == oldToken) {
                url.setQueryParameter(name, newToken)
            }
        }
        val builder = request.newBuilder().url(url.build())
        for ((name, value) in request.headers) {
            if (value.contains(oldToken)) {
                builder.header(name, value.replace(oldToken, newToken))
            }
        }
        return builder.build()
    }

    /**
     * How the interceptor reaches the user's session.
     */
    interface Callbacks {
        /** The token of the current session, or null when no user is logged in. */
        fun getSessionToken(): String?

        /** The session now has [sessionToken]; called by whoever learns of a new token. */
        fun onSessionTokenChanged(sessionToken: String?)

        /** Opens a new session; true when it worked. Runs on the thread of the failed request. */
        fun refreshSession(): Boolean

        /** The session could not be renewed. */
        fun onSessionExpired()
    }

    private companion object {
        const val MIN_RENEWAL_INTERVAL_MILLIS = 30_000L
    }
}
