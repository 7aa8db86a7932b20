/*
 * Sends a deep link locator to the platform and returns the answer as a Result, using the headers
 * of the current session. setBaseUrl builds the Retrofit service that fetchDeepLink uses, and the
 * login, profile and session callbacks fill and clear the header map that every request sends.
 * Which Authorization and profile id a request carries therefore depends on which callbacks ran
 * before it.
 */
package tv.mirada.iris.android.androidinterface.comms.deeplink

import java.util.concurrent.ConcurrentHashMap
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.DeepLinkLocator
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.DeepLinkService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Resolves deep links synchronously. Success carries the DeepLinkData; an HTTP failure, a missing
 * body, a call before setBaseUrl or any exception gives GENERIC_ERROR.
 */
class DeepLinkApiClient(
    private val serviceFactory: RetrofitServiceFactory
) : DeepLinkService.DeepLinkDataSource {

    /**
     * Volatile, so a service built by setBaseUrl on one thread is seen by fetchDeepLink on
     * another.
     */
    @Volatile
    private var retrofitService: DeepLinkRetrofitService? = null

    /**
     * A concurrent map, so the session callbacks can write it while a request on another thread
     * reads it.
     */
    private val headers = ConcurrentHashMap<String, String>()

    override fun fetchDeepLink(deepLinkLocator: DeepLinkLocator) =
        try {
            // Runs synchronously on the calling thread. The !! throws while no service has been
            // built, and the catch below turns that into an error.
            val response = retrofitService!!.getDeepLink(headers, deepLinkLocator).execute()
            val deepLink = response.body()
            if (response.isSuccessful && deepLink != null) {
                Result(null, deepLink)
            } else {
                Result(DeepLinkError.GENERIC_ERROR, null)
            }
        } catch (th: Throwable) {
            // Catching Throwable maps a missing service, I/O failures and decoding failures alike
            // to GENERIC_ERROR, and the cause is dropped.
            Result(DeepLinkError.GENERIC_ERROR, null)
        }

    override fun setBaseUrl(baseUrl: String?) {
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as DeepLinkRetrofitService?
    }

    override fun onUserLoggedIn(user: User) {
        // A user without a token still gets the header, with an empty value.
        headers["Authorization"] = user.token.orEmpty()
    }

    override fun onProfileChanged(profile: Profile?) {
        if (profile != null) {
            headers["IRIS-PROFILE-ID"] = profile.id
        } else {
            headers.remove("IRIS-PROFILE-ID")
        }
    }

    override fun onUserSessionRemoved() {
        // Clears both session headers so that later requests carry neither; the base URL and the
        // service stay as they were.
        headers.remove("Authorization")
        headers.remove("IRIS-PROFILE-ID")
    }
}
