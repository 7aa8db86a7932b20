/*
 * Fetches playback URLs and DRM license data from the stream-locator endpoints and turns the
 * responses into playable models. The session callbacks fill a shared header map and a region
 * value that later requests read. Until setBaseUrl binds a real service, calls go to the stub.
 * Each fetch method builds a Retrofit call, runs it synchronously with execute, and passes the
 * response through toResult with a mapper from the DTO; a thrown exception becomes errorResult
 * instead. toResult chooses the error type from the HTTP status, the body's err field or the
 * parsed error body.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.AdvertisementInfo
import tv.mirada.iris.android.androidinterface.model.DrmInfo
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayableVideo
import tv.mirada.iris.android.androidinterface.model.PlayableAndLicenseData
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.TrackingInfo
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.VideoLicense
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PlayableService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

class StreamLocatorsApiClient(private val serviceFactory: RetrofitServiceFactory) :
        PlayableService.PlayableDataSource {

	/**
	 * Only fetchLicenses uses this, to move the blocking execute call off the caller's thread; the
	 * other fetch methods block whichever thread calls them.
	 */
	private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

	/**
	 * Until setBaseUrl binds a real service, and whenever createService returns null, calls go to
	 * the stub.
	 */
	private var retrofitService: StreamLocatorsRetrofitService =
		StubStreamLocatorsRetrofitService

    /**
     * Filled by the session callbacks and passed as-is to every request except getLicenseData,
     * which sends a stripped copy.
     */
    private val headers = ConcurrentHashMap<String, String>()
    /**
     * Set from the user's geoID at login and reset to empty on session removal; only
     * getLicenseData sends it.
     */
    private var region: String = ""

	override fun setBaseUrl(baseUrl: String) {
		serviceFactory.baseUrl = baseUrl
		// The base URL is stored on the factory before createService is called; a null service
		// falls back to the stub, so later calls still have a target.
		retrofitService = serviceFactory.createService() as StreamLocatorsRetrofitService?
            ?: StubStreamLocatorsRetrofitService
	}

	override fun onUserLoggedIn(user: User?) {
		// A null user still writes both headers, as an empty token and "false", rather than
		// removing them; only onUserSessionRemoved deletes them.
		headers[AUTHORIZATION] = user?.sessionToken ?: ""
		headers[VIP_USER] = user?.isVip?.toString() ?: "false"
        region = user?.geoID ?: ""
	}

	override fun onUserSessionRemoved() {
		headers.remove(AUTHORIZATION)
		headers.remove(VIP_USER)
        region = ""
	}

	override fun onProfileChanged(profile: Profile?) {
		profile?.let {
			// A null profile removes the header, so requests then go out without a profile id.
			headers[PROFILE_ID] = it.id
		} ?: headers.remove(PROFILE_ID)
	}

    override fun getLicenseData(
        locator: String,
        provisioningData: String,
    ): Result<StreamLocatorError, Map<String, MultiRightsPlayableVideo>> = try {
        // The playable URL request is sent without the user-specific headers
        val headers = HashMap(this.headers).apply {
            remove(AUTHORIZATION)
            remove(VIP_USER)
            remove(PROFILE_ID)
        }

        retrofitService.getPlayableUrls(
            headers = headers,
            controlvn = locator,
            deviceClass = AndroidIrisInterface.deviceClass.orEmpty(),
            deviceType = AndroidIrisInterface.deviceInfoProvider?.getDeviceType().orEmpty(),
            drm = "WV",
            drmLevel = provisioningData,
            maxQuality = null,
            packaging = "DASH",
            region = region
        ).execute().toResult { response ->
            mutableMapOf<String, MultiRightsPlayableVideo>().apply {
                // Only entries with a locator are kept, keyed by it, and a repeated locator keeps
                // the later entry. The empty provider name means each video's own provider, or an
                // empty string, is used.
                response.cacheablePlayables?.forEach {
                    if (it.locator != null) {
                        put(it.locator!!, it.toMultiRightsPlayableVideo(""))
                    }
                }
            }
        }

    } catch (t: Throwable) {
		t.printStackTrace()
        // Any failure, including network errors and exceptions thrown by the mapper, becomes a
        // GENERIC_ERROR result that carries the throwable.
        errorResult(t)
	}

    override fun getOnDemandPlayable(
        drm: String?,
        drmLevel: String?,
        onDemandId: String,
        packaging: String?,
        providerId: String?,
        provisioningData: String?,
    ): Result<StreamLocatorError, PlayableAndLicenseData> =
        try {
            // The session token goes both in the header map and as the userSessionToken query;
            // after session removal it is null, and Retrofit leaves that query out.
            retrofitService.getPlayableUrlAndLicense(
                headers,
                drm,
                drmLevel,
                onDemandId,
                packaging,
                providerId,
                provisioningData,
                headers[AUTHORIZATION]
            ).execute().toResult { response ->
                response.toPlayableAndLicenseData()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            errorResult(t)
	}

	override fun getStreamingPlayable(
            drm: String?,
            drmLevel: String?,
            packaging: String?,
            provisioningData: String?,
            channel: String?,
	): Result<StreamLocatorError, PlayableAndLicenseData> =
        try {
            // A null channel is sent as an empty url query rather than being omitted, because that
            // parameter is non-null.
            retrofitService.getMultirightsPlayableUrlAndLicense(
                headers,
                drm,
                drmLevel,
                packaging,
                provisioningData,
                channel ?: "",
                headers[AUTHORIZATION],
            ).execute().toResult { response ->
                response.toPlayableAndLicenseData()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            errorResult(t)
        }

	override fun getClearPlayable(
        packaging: String?,
        serviceId: String?
    ): Result<StreamLocatorError, PlayableAndLicenseData> = try {
        // Sends only the headers, the packaging and the service id as url, with no DRM or token
        // query.
        retrofitService.getMultirightsPlayableUrlClear(
            headers = headers,
            packaging = packaging,
            url = serviceId ?: "",
        ).execute().toResult { response ->
            response.toPlayableAndLicenseData()
        }
    } catch (t: Throwable) {
        t.printStackTrace()
        errorResult(t)
	}

	override fun getPlayableLicenses(
            provisioningData: String,
	): Result<StreamLocatorError, Map<String, DrmInfo>> = try {
        retrofitService.getPlayableLicenses(
        headers, "WV", provisioningData, headers[AUTHORIZATION]
        ).execute().toResult { response ->
            mutableMapOf<String, DrmInfo>().apply {
                response.cacheableLicenses?.forEach {
                    val drmInfo = it.toDrmInfo()
                    // Licenses are keyed by provider: a license without a provider is dropped, and
                    // a repeated provider keeps the last license.
                    drmInfo.provider?.let { providerName -> put(providerName, drmInfo) }
                }
            }
        }
    } catch (t: Throwable) {
		t.printStackTrace()
        errorResult(t)
	}

	/**
	 * Suspends while the blocking getPlayableLicenses runs on the IO dispatcher, and returns its
	 * result unchanged.
	 */
	override suspend fun fetchLicenses(provisioningData: String) = withContext(ioDispatcher) {
		getPlayableLicenses(provisioningData)
	}

	companion object {
		private const val AUTHORIZATION = "Authorization"
		private const val VIP_USER = "IRIS-VIP-USER"
		private const val PROFILE_ID = "IRIS-PROFILE-ID"

		/**
		 * Example: HTTP 200 with err 4 gives UNAUTHORIZED and errorCode 4; err 7 gives SDP_ERROR;
		 * an err of 0 or a missing err returns the mapper's data. HTTP 404 gives NOT_FOUND, with
		 * errorCode taken from the error body, or -1 if there is none.
		 */
		internal fun <T> Response<PlayableUrlAndLicenseDto>.toResult(
			mapper: (PlayableUrlAndLicenseDto) -> T
		): Result<StreamLocatorError, T> {
			val code = code()
			// A missing or unparseable error body leaves bodyError null. The error body can only be
			// read once.
			val bodyError: Pair<Short?, String?>? = errorBody()?.let {
				try {
					Gson().fromJson(it.string().orEmpty(), GenericResponseDto::class.java).run {
						return@let Pair(error, extendedError)
					}
				} catch (t: Throwable) {
					null
				}
			}
            // These are the fallbacks: a successful response with no body, or an unlisted status
            // such as 502, ends as GENERIC_ERROR.
            var error: StreamLocatorError? = StreamLocatorError.GENERIC_ERROR
            var retError: StreamLocatorError? = StreamLocatorError.SDP_ERROR
            val unauthorizedError = StreamLocatorError.UNAUTHORIZED

            if (this.isSuccessful) {
				this.body()?.let { body ->
					if (body.err == null || body.err == 0) {
						// This is the only return that carries data; every other Result here
						// passes none.
						return Result(error = null, data = mapper(body))
					} else {
						// Server error code 4 means an unauthorized session, any other non-zero code is an SDP error
						return Result(
                httpCode = code(),
							errorCode = body.err!!.toShort(),
							extendedError = body.extendedError,
							error = when (body.err!!.toShort()) {
								0.toShort() -> null
								4.toShort() -> unauthorizedError
								else -> StreamLocatorError.SDP_ERROR
							}
						)
					}
				}
			} else {
                error = when (code) {
					200 -> null
					400 -> StreamLocatorError.BAD_REQUEST
					401 -> unauthorizedError
					403 -> StreamLocatorError.FORBIDDEN
					404 -> StreamLocatorError.NOT_FOUND
					500 -> StreamLocatorError.INTERNAL_SERVER_ERROR
					503 -> StreamLocatorError.SERVICE_UNAVAILABLE
					else -> error
                }
			}

            // Without an HTTP error the error code from the response body decides the type
            error?.let {
                // An error taken from the status wins over the body's error code, but the body
                // still supplies errorCode and extendedError below.
                retError = it
            } ?: run {
                bodyError?.let {
                    when (it.first) {
                        0.toShort() -> retError = null
                        4.toShort() -> retError = unauthorizedError
                    }
				}
			}

			return Result(
            httpCode = code(),
                errorCode = bodyError?.first ?: (-1).toShort(),
                extendedError = bodyError?.second,
                error = retError
            )
		}

        /**
         * Used for thrown exceptions, where -1 stands for both the HTTP status and the server
         * error code.
         */
        internal fun <T> errorResult(throwable: Throwable) = Result<StreamLocatorError, T>(
            -1,
            (-1).toShort(),
            StreamLocatorError.GENERIC_ERROR,
            throwable = throwable
        )

		private fun PlayableUrlAndLicenseDto.toPlayableAndLicenseData(): PlayableAndLicenseData {
			val videos = mutableListOf<MultiRightsPlayableVideo>()
            // If allowed is anything but true, the video list stays empty, but tracking is still
            // mapped.
            if (allowed == true) {
                this.videos?.forEach { video ->
                    videos.add(video.toMultiRightsPlayableVideo(provider.orEmpty()))
                }
            }

			return PlayableAndLicenseData(videos, tracking?.let { TrackingInfo(it.token, it.externalId) })
		}

        /**
         * The video's own provider wins over providerName. The DRM provider falls back to the
         * first license's, and every license is converted into a new ArrayList.
         */
        private fun VideoDto.toMultiRightsPlayableVideo(providerName: String) = MultiRightsPlayableVideo(
            Playable.Packaging.getFromValue(packaging.orEmpty()),
            provider ?: providerName,
            VideoLicense(
                url.orEmpty(),
                format.orEmpty(),
                drmProvider ?: licenses?.firstOrNull()?.drmProvider,
                licenses?.map { it.toDrmInfo() }?.let { ArrayList(it) }
            ),
            advertisementInfo?.run { AdvertisementInfo(assetKey, ppid, apiKey) },
            isDrmPersistent ?: false
        )

        /**
         * Headers with a null or empty name are skipped, and a null value is added as an empty
         * string.
         */
        private fun LicenseDto.toDrmInfo(): DrmInfo = DrmInfo(url.orEmpty()).apply {
            drm = this@toDrmInfo.drm?.let { Playable.DRM.getFromValue(it) }
            provider = this@toDrmInfo.drmProvider
            systemId = this@toDrmInfo.system.orEmpty()
            this@toDrmInfo.headers?.forEach {
                    if (!it.name.isNullOrEmpty()) {
                        addHeader(it.name!!, it.value.orEmpty())
                    }
                }
		}

	}
}
