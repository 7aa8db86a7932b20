package tv.mirada.iris.android.bootstrap.service

/**
 * Receives the HTTP traffic log lines of the platform clients, tagged with the module that made
 * the request.
 */
interface HttpLogger {
    fun log(module: String, message: String)
}
