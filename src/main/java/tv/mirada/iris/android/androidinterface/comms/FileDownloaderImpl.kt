package tv.mirada.iris.android.androidinterface.comms

import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads files whole, with a client built from the given builder.
 */
class FileDownloaderImpl(clientBuilder: OkHttpClient.Builder) : FileDownloader {

    private val client: OkHttpClient = clientBuilder.build()

    /**
     * The body of [url], fetched with [headers]; null when the request fails or the answer is not
     * a success.
     */
    override fun download(url: String, headers: Map<String, String>): ByteArray? {
        return try {
            val request = Request.Builder()
                .url(url)
                .headers(headers.toHeaders())
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.bytes() else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
