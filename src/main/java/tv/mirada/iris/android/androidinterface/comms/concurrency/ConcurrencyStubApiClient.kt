/*
 * Concurrency data source that makes no network calls. Every reservation query returns one shared
 * successful result, the status query returns an empty list, both deletes return a fresh default
 * result, and the session, profile, login and URL callbacks do nothing.
 */
package tv.mirada.iris.android.androidinterface.comms.concurrency

import java.net.HttpURLConnection
import java.util.Date
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.PlaybackConcurrencyService

class ConcurrencyStubApiClient(reservationId: String) : PlaybackConcurrencyService.ConcurrencyDataSource {

    /**
     * Built once per instance: the reservation carries the constructor's reservationId, a ttl of
     * Int.MAX_VALUE and the time of construction, so every call returns the same object with the
     * same timestamp.
     */
    private val defaultResult = PlaybackConcurrencyResult(HttpURLConnection.HTTP_OK, 0, Reservation(Int.MAX_VALUE, reservationId, Date()))
    private val defaultListResult = PlaybackConcurrencyListResult(HttpURLConnection.HTTP_OK, 0, ArrayList())

    override fun init() {}

    override fun checkConcurrency(id: String): Result<*, *> = defaultResult

    override fun setBaseUrl(baseUrl: String) {}

    override fun delete(): PlaybackConcurrencyResult = PlaybackConcurrencyResult()

    override fun sendHeartbeat(sessionId: String) {}

    override fun getReservation(id: String): Result<*, *> = defaultResult

    override fun onUserSessionRemoved() {}

    override fun onProfileChanged(profile: Profile?) {}

    override fun releaseReservation(id: String): Result<*, *> = defaultResult

    override fun createReservation(id: String): Result<*, *> = defaultResult

    override fun extendReservation(id: String): Result<*, *> = defaultResult

    override fun verifyReservation(id: String): Result<*, *> = defaultResult

    override fun delete(id: String): Result<*, *> = PlaybackConcurrencyResult()

    override fun getConcurrencyStatus(): Result<*, *> = defaultListResult

    override fun getStreamLimit(id: String): Result<*, *> = defaultResult

    override fun getActiveStreams(id: String): Result<*, *> = defaultResult

    override fun onUserLoggedIn(user: User) {}
}
