/*
 * Fetches Elements pages, link data and search results over a Retrofit service, and maps each
 * reply into the app's models with toElementsPage or toElementsComponentData. setBaseUrl has to
 * run before any request, because it builds the service that every request reads. The login,
 * profile and session callbacks fill or clear a shared header map and a user token, and later
 * requests send them. Every request goes through execute, which turns either the reply or any
 * thrown error into a Result whose first slot holds the ElementsError.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call
import tv.mirada.iris.android.androidinterface.comms.FileDownloaderImpl
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.HttpRequestMethod
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.PowerSearchQuery
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ElementsService
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PartitionProvider
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.bootstrap.service.HttpLogger
import tv.mirada.iris.android.utilities.Clock
import unnamed.ModeProvider

/**
 * Elements data source over Retrofit. Every request carries the language, partition, region
 * (the country code) and target; calls run synchronously. An HTTP failure gives
 * ElementsError.HttpError with the server's Retry-After, anything else GenericError.
 */
class ElementsApiClient(
    private val serviceFactory: RetrofitServiceFactory,
    private val target: String,
    private val connectionSettings: PlatformConnectionSettings,
    @Suppress("UNUSED_PARAMETER") clock: Clock?,
    private val countryCode: String,
    @Suppress("UNUSED_PARAMETER") modeProvider: ModeProvider,
    private val languageProvider: Iso3CodeLanguageProviderImpl,
    private val partitionProvider: PartitionProvider,
    private val httpLogger: HttpLogger,
    @Suppress("UNUSED_PARAMETER") fileDownloader: FileDownloaderImpl
) : ElementsService.ElementsDataSource {

    @Volatile
    private var retrofitService: ElementsRetrofitService? = null

    /**
     * Default headers that every request sends. The login, profile and session callbacks change
     * them, and the concurrent map lets those writes happen while a request is reading it.
     */
    private val headers = ConcurrentHashMap<String, String>()

    /**
     * Sent as the identity token when a bookmark leaves continue watching.
     */
    @Volatile
    private var userToken: String? = null

    /**
     * A null name asks for the root page. forceRefresh bypasses the HTTP cache; region overrides
     * the country code when given.
     */
    override fun fetchPageFromNetwork(
        name: String?,
        segment: String?,
        extra: String?,
        forceRefresh: Boolean
    ): Result<*, ElementsPage?> {
        // Map plus builds a new map, so the no-cache header goes on this request only and the
        // shared headers stay unchanged.
        val requestHeaders = if (forceRefresh) headers + ("Cache-Control" to "no-cache") else headers
        val region = extra ?: countryCode
        return execute({
            if (name == null) {
                it.loadRootPage(requestHeaders, language(), partition(), region, segment, target)
            } else {
                it.loadPageById(requestHeaders, name, language(), partition(), region, segment, target)
            }
        }) { Result(null, it.toElementsPage(connectionSettings)) }
    }

    /**
     * Unlike fetchPageFromNetwork, this always sends countryCode, no segment, and the shared
     * headers without a cache bypass.
     */
    override fun fetchPageByName(name: String): Result<*, ElementsPage?> =
        execute({ it.loadPage(headers, name, language(), partition(), countryCode, null, target) }) {
            Result(null, it.toElementsPage(connectionSettings))
        }

    /**
     * The link's params go as query parameters, with the language and any pagination id.
     */
    override fun fetchLinkData(link: ElementsLink): Result<*, ElementsComponentData?> {
        // Without a URL, nothing is sent and nothing is logged.
        val url = link.url ?: return Result(ElementsError.GenericError, null)
        // Adding a list of pairs to a map replaces equal keys, so a language entry in the link's
        // params is overwritten by the provider's language. paginationId is added only when the
        // link has one.
        val params = link.params.toQuery() + listOfNotNull(
            "language" to language(),
            link.paginationId?.let { "paginationId" to it }
        )
        return execute({
            // Only POST picks the POST call; GET, an unknown method (mapped to null) or no method
            // at all sends a GET.
            if (link.requestMethod == HttpRequestMethod.POST) {
                it.postNodeList(headers, url, params)
            } else {
                it.getNodeList(headers, url, params)
            }
        }) { Result(null, it.toElementsComponentData(connectionSettings)) }
    }

    override fun searchElements(query: PowerSearchQuery): Result<*, ElementsPage?> =
        execute({
            it.loadQuery(
                headers, query.bouquetIds, query.broadcastType, query.deviceId, language(),
                partition(), query.phrase, countryCode, target
            )
        }) { Result(null, it.toElementsPage(connectionSettings)) }

    /**
     * A reply with a non-zero error code fails with GenericError.
     */
    override fun selectAction(data: ElementsSelectAction): Result<*, Unit> {
        val url = data.url ?: return Result(ElementsError.GenericError, null)
        val params = data.params.toQuery()
        // Success needs both an HTTP success with a body and a body error field of 0. A failed
        // HTTP reply still comes back as HttpError from execute.
        return execute({
            if (data.requestMethod == HttpRequestMethod.POST) {
                it.postSelectNodeAction(headers, url, params)
            } else {
                it.getSelectNodeAction(headers, url, params)
            }
        }) { if (it.error == 0.toShort()) Result(null, Unit) else Result(ElementsError.GenericError, null) }
    }

    /**
     * Takes the bookmark with id index out of continue watching; action is its series id, if any.
     */
    override fun selectIndex(index: Int, action: String?): Result<*, Unit> =
        execute({ it.includeBookmarkInCW(headers, index, false, action, userToken) }) { Result(null, Unit) }

    /**
     * Requests need a Retrofit service, so the client is restricted until a base URL has built one.
     */
    override fun isRestricted(): Boolean = retrofitService == null

    /**
     * Drops every cached Elements response.
     */
    override fun invalidateCache() {
        // The safe calls make this do nothing when the factory has no client or the client has no
        // cache. Any thrown error is logged and swallowed, so callers never see a failure.
        try {
            serviceFactory.client?.cache?.evictAll()
        } catch (th: Throwable) {
            log("Cache eviction failed: $th")
        }
    }

    override fun clearDataSource() {
        invalidateCache()
    }

    override fun setBaseUrl(baseUrl: String?) {
        // The base URL is stored on the factory before the service is built from it. If
        // createService returns null, the client becomes restricted again; a result of any other
        // type makes the cast throw out of this method.
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as ElementsRetrofitService?
    }

    override fun onUserLoggedIn(user: User) {
        userToken = user.token
        // A user without a token still gets an Authorization header, with an empty value.
        headers["Authorization"] = user.token.orEmpty()
    }

    override fun onProfileChanged(profile: Profile?) {
        if (profile != null) {
            headers["IRIS-PROFILE-ID"] = profile.id
        } else {
            headers.remove("IRIS-PROFILE-ID")
        }
    }

    /**
     * Clears both headers and the token, so later requests go out without identity until the next
     * login.
     */
    override fun onUserSessionRemoved() {
        userToken = null
        headers.remove("Authorization")
        headers.remove("IRIS-PROFILE-ID")
    }

    private fun language(): String = languageProvider.upperCase

    private fun partition(): String? = partitionProvider.getPartitionName()

    private fun log(message: String) = httpLogger.log(TAG, message)

    /**
     * Turns any map into string query parameters. A null map gives an empty one, entries with a
     * null key or value are dropped, and the rest go through toString; e.g. {page=2, sort=null}
     * gives {page="2"}.
     */
    private fun Map<*, *>?.toQuery(): Map<String, String> =
        this?.entries
            ?.filter { it.key != null && it.value != null }
            ?.associate { it.key.toString() to it.value.toString() }
            ?: emptyMap()

    /**
     * Runs call synchronously on the current Retrofit service. A successful reply with a body goes
     * to map. Any other reply, including a 204 with no body, gives HttpError with its code;
     * Retry-After counts only if it parses as whole seconds, so an HTTP-date value becomes null.
     */
    private fun <T, R> execute(call: (ElementsRetrofitService) -> Call<T>, map: (T) -> Result<*, R>): Result<*, R> =
        try {
            val response = call(retrofitService!!).execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                map(body)
            } else {
                log("HTTP ${response.code()} from ${response.raw().request.url}")
                Result(ElementsError.HttpError(response.code(), response.headers()["Retry-After"]?.toIntOrNull()), null)
            }
        } catch (th: Throwable) {
            // Everything thrown lands here: network errors, the !! on a null service before
            // setBaseUrl, and errors thrown by map while building the model.
            log("Request failed: $th")
            Result(ElementsError.GenericError, null)
        }

    companion object {
        private const val TAG = "ElementsApiClient"
    }
}
