package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.bootstrap.service.HttpLogger

/**
 * [DefaultHttpLogger] is an [HttpLogger] that splits messages longer than 4000 characters
 * into chunks.
 */
class DefaultHttpLogger: HttpLogger {

    override fun log(module: String, message: String) {

        // chunked(4000) splits 9000 characters into 4000, 4000 and 1000. Shorter messages stay
        // whole.
        val chunks = if (message.length > 4000) message.chunked(4000) else listOf(message)

        for (chunk in chunks) {
        }

    }

    companion object

}
