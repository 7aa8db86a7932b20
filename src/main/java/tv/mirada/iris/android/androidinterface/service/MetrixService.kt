package tv.mirada.iris.android.androidinterface.service

import brireria.client.java.BrireRia
import brireria.client.java.BrireRiaClient
import brireria.client.java.BrireRiaEventSink
import brireria.client.java.BrireRiaTimeProvider
import com.google.gson.Gson
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.iris.logger.Logger

/**
 * The metrics service: events go through the metrics client (BrireRia), which stamps each with the
 * time and hands it to its putFn; the putFn posts it to the platform's metrics endpoint
 * (baseUrl + "metrics/events"). MetrixServiceWrapper sends through [instance] once it is set.
 */
class MetrixService(val config: Config, baseUrl: String) {

    /** Which optional families of events are sent (open: the app's start reads a flag as each event is sent). */
    open class Config(
        open val navigationEventsEnabled: Boolean,
        open val operationalEventsEnabled: Boolean
    )

    /** The client as MetrixServiceWrapper reaches it: its api logs, its socket sends the payload. */
    class Client(val api: Api, val socket: Socket?)

    /** Logs an event through the metrics client; returns the payload its putFn posted. */
    class Api(private val brireria: BrireRiaClient, private val lastPayload: () -> String?) {
        fun log(event: Map<String, Any?>): String? {
            @Suppress("UNCHECKED_CAST")
            brireria.log(event as Map<String, Any>)
            return lastPayload()
        }

        fun history(): List<Map<String, Any>> = brireria.history()
    }

    /** The payloads delivered to the endpoint, in order, as the wrapper confirms them. */
    class Socket {
        val sent = ArrayList<String>()

        @Synchronized
        fun send(payload: String) {
            sent.add(payload)
        }
    }

    private val endpoint = baseUrl + "metrics/events"
    private val http = OkHttpClient()
    // one thread, so the batches reach the endpoint in the order they were logged
    private val sender = Executors.newSingleThreadExecutor { r -> Thread(r, "metrix").apply { isDaemon = true } }
    private val gson = Gson()
    @Volatile
    private var lastPayload: String? = null

    val client: Client?

    /** The metrics session: the client the events go through, once it is set up. */
    val session: Client?
        get() = client

    /** Which optional families of events are sent, as the settings read them. */
    val flags: Flags
        get() = Flags(config.operationalEventsEnabled, config.navigationEventsEnabled)

    class Flags(val operationals: Boolean, val navigationals: Boolean)

    init {
        val params = HashMap<String, Any>()
        params["timeFn"] = BrireRiaTimeProvider { System.currentTimeMillis() }
        params["putFn"] = BrireRiaEventSink { events, _ -> post(gson.toJson(events)) }
        client = Client(Api(BrireRia.create(params)) { lastPayload }, Socket())
    }

    /** Posts one batch of events, off the caller's thread. */
    private fun post(payload: String) {
        lastPayload = payload
        val request = Request.Builder()
            .url(endpoint)
            .post(payload.toRequestBody("application/json".toMediaType()))
            .build()
        sender.execute {
            try {
                http.newCall(request).execute().close()
            } catch (e: IOException) {
                Logger.debug("MetrixService", "metrics not delivered: " + e.message)
            }
        }
    }

    companion object {
        @JvmStatic
        @Volatile
        var instance: MetrixService? = null
    }
}
