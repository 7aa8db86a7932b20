package tv.iris.logger.dataaccess

import com.google.gson.Gson

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import tv.iris.logger.db.model.log_entry
import tv.iris.logger.model.LogAppState
import tv.iris.logger.model.Sonda

/**
 * Sends the sonda state, the application state and the collected log entries to the sonda
 * endpoint, POST {baseUrl}logs with a JSON body. Nothing is sent while baseUrl is null.
 */
class SondaRequestDataAccess @JvmOverloads constructor(
    @Volatile var baseUrl: String? = null,
    private val client: OkHttpClient = OkHttpClient()
) {
    private val gson = Gson()

    /**
     * The JSON body: {"sonda": ..., "appState": ..., "logs": [...]}.
     */
    private class SondaRequest(val sonda: Sonda, val appState: LogAppState, val logs: List<log_entry>)

    /**
     * Runs on the calling thread. Returns true when the server accepted the logs (a 2xx answer).
     */
    fun send(sonda: Sonda, appState: LogAppState, logs: List<log_entry>): Boolean {
        val url = baseUrl ?: return false
        val body = gson.toJson(SondaRequest(sonda, appState, logs)).toRequestBody(JSON)
        val request = Request.Builder().url(url + "logs").post(body).build()
        client.newCall(request).execute().use { response ->
            return response.isSuccessful
        }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /**
         * The sonda endpoint below a platform URL: "http://host/api" and "http://host/api/" both
         * give "http://host/api/sonda/". A null or malformed URL throws IllegalArgumentException.
         */
        @JvmStatic
        fun buildBaseUrl(url: String?): String {
            requireNotNull(url) { "No platform URL" }
            val base = if (url.endsWith("/")) url else "$url/"
            val sondaUrl = base.toHttpUrl().resolve("sonda/") ?: throw IllegalArgumentException("Bad platform URL: $url")
            return sondaUrl.toString()
        }
    }
}
