/*
 * Sends playback-concurrency reservation requests through a Retrofit service and turns each HTTP
 * reply into a PlaybackConcurrencyResult or PlaybackConcurrencyListResult. Most public operations
 * build a one-field PlaybackEntityDto and send it to the create or update endpoint, while the rest
 * call delete or list. Every request carries the shared headers map and the current userId. Login,
 * profile and heartbeat callbacks fill that shared state, and the language header is refreshed
 * before each request. Failed replies have their error body parsed by parseReservation and
 * classified by PlaybackConcurrencyError.fromResponse, and thrown exceptions are wrapped in a
 * result instead of propagating.
 */
package tv.mirada.iris.android.androidinterface.comms.concurrency

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import okhttp3.ResponseBody
import org.apache.commons.lang3.StringUtils
import retrofit2.Response
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PlaybackConcurrencyService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.utilities.Clock

class ConcurrencyApiClient(
    private val hardwareId: String,
    private val clock: Clock,
    private val languageProvider: Iso3CodeLanguageProviderImpl,
    private val serviceFactory: RetrofitServiceFactory
) : PlaybackConcurrencyService.ConcurrencyDataSource {

    @Volatile
    private var retrofitService: PlaybackConcurrencyRetrofitService = PlaybackConcurrencyRetrofitServiceStub()

    /**
     * Empty until onUserLoggedIn, and empty again after onUserSessionRemoved.
     */
    private var userId = ""
    /**
     * Sent with every request: Authorization and IRIS-VIP-USER come from login, IRIS-PROFILE-ID
     * from the profile, and IRIS-LANGUAGE is refreshed before each call.
     */
    private val headers = ConcurrentHashMap<String, String>()

    /**
     * Stays null until sendHeartbeat stores a value; create and update requests pass whatever
     * value is current.
     */
    @Volatile
    private var sessionId: String? = null

    /**
     * These operations differ only in the endpoint and in which DTO field carries the id.
     * createReservation, checkConcurrency, verifyReservation and getActiveStreams go through
     * create, and the others go through update; for example checkConcurrency sends the id as
     * productId to create.
     */
    override fun createReservation(id: String): Result<*, *> =
        createReservation(createEntityDto(isTech = id))

    override fun getReservation(id: String): Result<*, *> =
        updateReservation(createEntityDto(reservationId = id))

    override fun releaseReservation(id: String): Result<*, *> =
        updateReservation(createEntityDto(reservationId = id))

    override fun checkConcurrency(id: String): Result<*, *> =
        createReservation(createEntityDto(productId = id))

    override fun extendReservation(id: String): Result<*, *> =
        updateReservation(createEntityDto(productId = id))

    override fun verifyReservation(id: String): Result<*, *> =
        createReservation(createEntityDto(reservationId = id))

    /**
     * Any Throwable, including a network failure, becomes a PlaybackConcurrencyResult that holds
     * the exception rather than being thrown.
     */
    override fun delete(id: String): Result<*, *> =
        try {
            setLanguageHeader()
            val response = retrofitService!!.delete(headers, userId, id).execute()
            toReservationResult(response)
        } catch (e: Throwable) {
            PlaybackConcurrencyResult(e)
        }

    override fun delete(): PlaybackConcurrencyResult =
        try {
            setLanguageHeader()
            // Uses the hardware id as the path id, where delete(id) takes the id from the caller.
            val response = retrofitService!!.delete(headers, userId, hardwareId).execute()
            toReservationResult(response) as PlaybackConcurrencyResult
        } catch (e: Throwable) {
            PlaybackConcurrencyResult(e)
        }

    override fun getConcurrencyStatus(): Result<*, *> =
        try {
            setLanguageHeader()
            // Failures, including a null success body in toReservationListResult, come back as a
            // list result that wraps the exception.
            val response = retrofitService!!.getList(headers, userId).execute()
            toReservationListResult(response)
        } catch (e: Throwable) {
            PlaybackConcurrencyListResult(e)
        }

    override fun onProfileChanged(profile: Profile?) {
        // A null profile removes the header, so later requests carry no profile id.
        if (profile != null) {
            headers.put("IRIS-PROFILE-ID", profile.id)
        } else
            headers.remove("IRIS-PROFILE-ID")
    }

    fun createReservation(dto: PlaybackEntityDto): PlaybackConcurrencyResult =
        try {
            // The language header is refreshed first, so each request carries the current ISO-3
            // code.
            setLanguageHeader()
            val response = retrofitService!!.create(headers, userId, hardwareId, dto, sessionId)
                .execute()
            toReservationResult(response) as PlaybackConcurrencyResult
        } catch (e: Throwable) {
            PlaybackConcurrencyResult(e)
        }

    fun updateReservation(dto: PlaybackEntityDto): PlaybackConcurrencyResult =
        try {
            setLanguageHeader()
            val response = retrofitService!!.update(headers, userId, hardwareId, dto, sessionId)
                .execute()
            toReservationResult(response) as PlaybackConcurrencyResult
        } catch (e: Throwable) {
            PlaybackConcurrencyResult(e)
        }

    override fun getStreamLimit(id: String): Result<*, *> = updateReservation(createEntityDto(isTech = id))

    override fun getActiveStreams(id: String): Result<*, *> = createReservation(createEntityDto(reservationId = id))

    fun setLanguageHeader() {
        headers.put("IRIS-LANGUAGE", languageProvider.getIso3Code())
    }

    /**
     * On success the error comes from the body, or is -1 when the body is null. On failure only
     * the first limit entry of the parsed error body is used; for example a 403 with err 101 and
     * limits [TVOD_DELIVERY_DOWNLOAD] becomes ConcurrencyErrorContentDownload, and an unreadable
     * body leaves error -1.
     */
    fun toReservationResult(response: Response<*>): Result<*, *> {
        if (response.isSuccessful) {
            val responseDto = response.body() as ReservationResponseDto?
            val error = responseDto?.error ?: (-1).toShort()
            // The destructured order is id then ttl, while Reservation takes ttl first.
            // clock.now() stamps the time the reply was parsed, and a null body or reservation
            // gives EmptyReservation.
            val reservation: Reservation = responseDto?.reservation
                ?.let { (id, ttl) -> Reservation(ttl, id, clock.now()) } ?: EmptyReservation
            return PlaybackConcurrencyResult(response.code(), error, reservation)
        } else {
            val responseDto = parseReservation(response.errorBody())
            var error = (-1).toShort()
            var limitsDto: LimitsDto? = null
            if (responseDto != null) {
                error = responseDto.error
                if (responseDto.limits != null && responseDto.limits!!.isNotEmpty()) {
                    limitsDto = responseDto.limits!![0]
                }
            }
            return PlaybackConcurrencyResult(
                response.code(),
                error,
                PlaybackConcurrencyError.fromResponse(response.code(), error.toInt(), limitsDto)
            )
        }
    }

    fun toReservationListResult(response: Response<*>): PlaybackConcurrencyListResult {
        if (response.isSuccessful) {
            val responseDto = response.body() as ReservationListResponseDto?
            val reservations = ArrayList<Reservation>()
            // A null body throws here. A null reservations list gives an empty list, and each
            // entry is stamped with clock.now() at parse time.
            if (responseDto!!.reservations != null) {
                responseDto.reservations?.forEach {
                    reservations.add(Reservation(it.ttl, it.id, clock.now()))
                }
            }
            return PlaybackConcurrencyListResult(
                response.code(),
                responseDto.error,
                reservations
            )
        } else {
            val responseDto = parseReservation(response.errorBody())
            var error = (-1).toShort()
            var limitsDto: LimitsDto? = null
            if (responseDto != null) {
                error = responseDto.error
                if (responseDto.limits != null && responseDto.limits!!.isNotEmpty()) {
                    limitsDto = responseDto.limits!![0]
                }
            }
            return PlaybackConcurrencyListResult(
                response.code(),
                error,
                PlaybackConcurrencyError.fromResponse(response.code(), error.toInt(), limitsDto)
            )
        }
    }

    override fun init() {
        // Unlike setBaseUrl, this does not replace a null service from the factory with the stub,
        // and the cast throws.
        retrofitService = serviceFactory.createService() as PlaybackConcurrencyRetrofitService
    }

    override fun setBaseUrl(baseUrl: String) {
        // The base URL is written onto the shared factory, so later init calls keep it; a null
        // service falls back to the stub.
        retrofitService =
            serviceFactory.apply { this.baseUrl = baseUrl }.createService() as PlaybackConcurrencyRetrofitService? ?: PlaybackConcurrencyRetrofitServiceStub()
    }

    override fun onUserLoggedIn(user: User) {
        // A null id or token becomes an empty string, and these values feed every later request.
        this.userId = user.id ?: ""
        headers["Authorization"] = user.token ?: ""
        headers["IRIS-VIP-USER"] = "" + user.isVip
    }

    override fun onUserSessionRemoved() {
        userId = ""
        headers.remove("Authorization")
        headers.remove("IRIS-VIP-USER")
    }

    override fun sendHeartbeat(sessionId: String) {
        this.sessionId = sessionId
    }

    companion object {
        /**
         * Returns null for a null body, for an empty body (which Gson parses as null) and for any
         * exception while reading or parsing.
         */
        fun parseReservation(body: ResponseBody?): ReservationResponseDto? {
            var result: ReservationResponseDto?
            try {
                result = Gson().fromJson(
                    body!!.string() ?: StringUtils.EMPTY,
                    ReservationResponseDto::class.java
                )
            } catch (_: Throwable) {
                result = null
            }
            return result
        }

        /**
         * Each caller passes one of the three ids, so the other two are set to null before
         * complete() is called.
         */
        fun createEntityDto(productId: String? = null, isTech: String? = null, reservationId: String? = null): PlaybackEntityDto =
            PlaybackEntityDto().apply {
                setProductId(productId)
                setIsTech(isTech)
                setReservationId(reservationId)
                complete()
            }
    }
}
