package backend

import java.nio.file.Paths
import org.junit.rules.ExternalResource
import tv.mirada.iris.android.androidinterface.model.IrisDefaultConfiguration
import tv.mirada.iris.android.androidinterface.model.IrisPlatform
import tv.mirada.iris.android.androidinterface.model.IrisPlatformConfigurationKey
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * A test's backend stand-in: a BackendServer on a free port serving stubs/backend/data.json, stopped
 * after the test, and a platform whose base URL points at it.
 */
class StandIn : ExternalResource() {

    lateinit var server: BackendServer
    lateinit var platform: IrisPlatform

    override fun before() {
        server = BackendServer.start(0, Paths.get("stubs/backend/data.json"))
        val configuration = IrisDefaultConfiguration(mapOf(
            IrisPlatformConfigurationKey.SDP_CONN_DATEFORMAT to "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            IrisPlatformConfigurationKey.SDP_CONN_DATETIMEZONE to "UTC",
            IrisPlatformConfigurationKey.SDP_CONN_IMAGEPATH to "images/"))
        platform = IrisPlatform("test", configuration, "Test", null, null, null, "baseUrl=${server.url()}".byteInputStream())
    }

    override fun after() = server.stop()

    /** The factory the app builds for [service], set to the platform's base URL. */
    fun factory(service: Class<*>) = RetrofitServiceFactory(service, emptyList(), platform).apply {
        baseUrl = platform.connectionSettings.baseUrl
    }

    /** A session token of the user, as log-in issues it. */
    fun sessionOf(userId: String): String = Accounts.login(server, Accounts.find(server.data, "users", "id", userId))
}
