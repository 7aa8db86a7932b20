/*
 * Fetches segmentation data for SegmentationService, using request headers that the login, profile
 * and logout callbacks keep up to date. setBaseUrl must run first, from the constructor or a later
 * call, to build the Retrofit service. If fetch runs before that, the !! throws, and the throw
 * comes back as a GENERIC_ERROR Result that holds the Throwable. Each fetch sends a snapshot of
 * the headers and tags the data with the profile id in that snapshot.
 */
package tv.mirada.iris.android.androidinterface.comms.segmentation

import java.util.concurrent.ConcurrentHashMap

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.SegmentationData
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.androidinterface.service.SegmentationService

/**
 * Segmentation data source of SegmentationService. The fetched data is tagged with the profile
 * selected when it was asked for. Any failure comes back as a GENERIC_ERROR Result.
 */
class SegmentationApiClient(
    private val retrofitServiceFactory: RetrofitServiceFactory,
    baseUrl: String?
) : SegmentationService.SegmentationDataSource {

    enum class SegmentationError {
        GENERIC_ERROR
    }

    /**
     * Volatile so that a service rebuilt by setBaseUrl on one thread is seen by a fetch on
     * another.
     */
    @Volatile
    private var retrofitService: SegmentationRetrofitService? = null

    @Volatile
    private var profileId: String? = null

    /**
     * ConcurrentHashMap rejects null values, so a missing value removes its key.
     */
    private val headers = ConcurrentHashMap<String, String>()

    init {
        // An empty URL builds nothing; the service is built when the base URL is set.
        if (!baseUrl.isNullOrEmpty()) setBaseUrl(baseUrl)
    }

    override fun setBaseUrl(baseUrl: String?) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as SegmentationRetrofitService?
    }

    override fun onUserLoggedIn(u: User?) {
        // A null user or token sets Authorization to an empty string rather than removing the key.
        headers["Authorization"] = u?.authToken.orEmpty()
    }

    override fun onProfileChanged(p: Profile?) {
        profileId = p?.id
        // A null profile removes the header, because storing a null value would throw.
        if (p == null) headers.remove("IRIS-PROFILE-ID") else headers["IRIS-PROFILE-ID"] = p.id
    }

    override fun onUserSessionRemoved() {
        // Clearing the map drops both Authorization and IRIS-PROFILE-ID.
        headers.clear()
        profileId = null
    }

    override fun fetchSegmentationData(): Result<SegmentationError, SegmentationData> = try {
        // The copy fixes the headers for this request. Callbacks on other threads can then change
        // the live map without changing what is sent, and the profile id read here is the one the
        // request carries.
        val requestHeaders = ConcurrentHashMap(headers)
        val requestedProfileId = requestHeaders["IRIS-PROFILE-ID"]
        val response = retrofitService!!.getSegmentation(requestHeaders).execute()
        val body = response.body()
        // Data is returned only when the HTTP status is successful, a body is present and the
        // body's error is 0. A 200 reply with error 5 still fails.
        if (response.isSuccessful && body != null && body.error.toInt() == 0) {
            val data = SegmentationData(
                body.version,
                body.segmentsForPageIds.orEmpty(),
                body.segmentsForUris.orEmpty(),
                requestedProfileId,
                body.variables.orEmpty()
            )
            Result(response.code(), 0, null, data, null)
        } else {
            // The error code is the body's error, or -1 when there is no body, as with a 500 reply
            // that has no content.
            Result(response.code(), body?.error ?: (-1).toShort(), SegmentationError.GENERIC_ERROR, null, null)
        }
    } catch (t: Throwable) {
        // A thrown exception, including the !! on an unbuilt service, gives -1 for both codes and
        // keeps the Throwable.
        Result(-1, -1, SegmentationError.GENERIC_ERROR, null, t)
    }
}
