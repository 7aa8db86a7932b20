package tv.mirada.iris.android.bootstrap.comms

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.bootstrap.service.HttpLogger

/**
 * Builds the Retrofit services of the bootstrap client. It keeps its own baseUrl, so it still
 * reaches the bootstrap host after the platform URLs have been cleared. Set baseUrl before
 * createService.
 */
class BootstrapRetrofitServiceFactory(interceptors: List<Interceptor>, private val httpLogger: HttpLogger) {
    /**
     * A copy, so later changes to the caller's list are not seen.
     */
    private val interceptors: List<Interceptor> = ArrayList(interceptors)

    var baseUrl: String? = null

    /**
     * Null while baseUrl is null or empty, or when it is not a valid URL.
     */
    fun <T> createService(serviceClass: Class<T>): T? {
        val url = baseUrl
        if (url.isNullOrEmpty()) {
            return null
        }
        val logging = HttpLoggingInterceptor { message -> httpLogger.log("Bootstrap", message) }
        logging.level = HttpLoggingInterceptor.Level.BODY
        val clientBuilder = RetrofitServiceFactory.baseClient.newBuilder()
        for (interceptor in interceptors) {
            clientBuilder.addInterceptor(interceptor)
        }
        clientBuilder.addNetworkInterceptor(logging)
        return try {
            Retrofit.Builder()
                .baseUrl(if (url.endsWith("/")) url else "$url/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(serviceClass)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
