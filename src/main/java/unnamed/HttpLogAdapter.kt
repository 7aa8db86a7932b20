package unnamed

import okhttp3.logging.HttpLoggingInterceptor

import tv.mirada.iris.android.bootstrap.service.HttpLogger

/**
 * Passes the lines of an HttpLoggingInterceptor to [logger], tagged "HTTP".
 */
class HttpLogAdapter(private val logger: HttpLogger) : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        logger.log("HTTP", message)
    }
}
