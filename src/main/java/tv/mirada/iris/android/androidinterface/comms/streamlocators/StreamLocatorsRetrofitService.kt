/*
 * Declares the Retrofit GET endpoints of the stream-locator service. Each method takes a header
 * map plus query parameters and yields a PlayableUrlAndLicenseDto. It comes wrapped in a Call for
 * synchronous execute, or returned directly as a Response by the suspend variant. Retrofit leaves
 * out any query whose value is null.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

internal interface StreamLocatorsRetrofitService {

	/**
	 * StreamLocatorsApiClient calls this with drm fixed to "WV"; the userSessionToken query is
	 * dropped when the token is null.
	 */
	@GET("streamlocators/getPlayableLicenses")
	fun getPlayableLicenses(
		@HeaderMap headers: Map<String, String>,
		@Query("drm") drm: String,
		@Query("provisioningData") provisioningData: String,
		@Query("userSessionToken") userToken: String?
	): Call<PlayableUrlAndLicenseDto>

	/**
	 * Sends the same request as getPlayableLicenses, but as a suspend call that returns the
	 * Response with no Call.
	 */
	@GET("streamlocators/getPlayableLicenses")
	suspend fun getPlayableLicensesSuspended(
		@HeaderMap headers: Map<String, String>,
		@Query("drm") drm: String,
		@Query("provisioningData") provisioningData: String,
		@Query("userSessionToken") userToken: String?
	): Response<PlayableUrlAndLicenseDto>

	/**
	 * oid carries the on-demand id and is the only non-null query.
	 */
	@GET("streamlocators/getPlayableUrlAndLicense")
	fun getPlayableUrlAndLicense(
		@HeaderMap headers: Map<String, String>,
		@Query("drm") drm: String?,
		@Query("drmLevel") drmLevel: String?,
		@Query("oid") oid: String,
		@Query("packaging") packaging: String?,
		@Query("provider") provider: String?,
		@Query("provisioningData") provisioningData: String?,
		@Query("userSessionToken") userToken: String?,
	): Call<PlayableUrlAndLicenseDto>

	/**
	 * url is non-null, so the client sends an empty string rather than omitting it.
	 */
	@GET("streamlocators/multirights/getPlayableUrlAndLicense")
	fun getMultirightsPlayableUrlAndLicense(
		@HeaderMap headers: Map<String, String>,
		@Query("drm") drm: String?,
		@Query("drmLevel") drmLevel: String?,
		@Query("packaging") packaging: String?,
		@Query("provisioningData") provisioningData: String?,
		@Query("url") url: String,
		@Query("userSessionToken") userToken: String?,
	): Call<PlayableUrlAndLicenseDto>

    /**
     * Takes no DRM or token query; the client fills url from the service id.
     */
    @GET("streamlocators/multirights/getPlayableUrlClear")
    fun getMultirightsPlayableUrlClear(
        @HeaderMap headers: Map<String, String>,
        @Query("packaging") packaging: String?,
        @Query("url") url: String,
    ): Call<PlayableUrlAndLicenseDto>

    /**
     * The client always sends drm "WV", packaging "DASH" and a null maxQuality, which Retrofit
     * omits.
     */
    @GET("streamlocators/getPlayableUrls")
    fun getPlayableUrls(
        @HeaderMap headers: Map<String, String>,
        @Query("controlvn") controlvn: String,
        @Query("deviceClass") deviceClass: String,
        @Query("deviceType") deviceType: String,
        @Query("drm") drm: String,
        @Query("drmLevel") drmLevel: String?,
        @Query("maxQuality") maxQuality: String?,
        @Query("packaging") packaging: String,
        @Query("region") region: String
    ): Call<PlayableUrlAndLicenseDto>

}
