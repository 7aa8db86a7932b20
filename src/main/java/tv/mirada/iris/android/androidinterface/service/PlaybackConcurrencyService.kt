/*
 * Forwards session, profile and base url events straight to the concurrency data source, and calls
 * the data source's init when caches are loaded. It also builds a generic failure result for
 * callers to return when a concurrency call throws.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.concurrency.EmptyReservation
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyError
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyResult
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

/**
 * Service that wraps the playback concurrency data source.
 *
 */
class PlaybackConcurrencyService (
    val dataSource: ConcurrencyDataSource
) : Service("PlaybackConcurrencyService", 0) , UserSessionBasedService, RetrofitService {

    /**
     * Most calls return an untyped Result; delete() without an id returns a
     * PlaybackConcurrencyResult, while sendHeartbeat and init return nothing.
     */
    interface ConcurrencyDataSource : UserSessionBasedService, RetrofitService {
        fun checkConcurrency(id: String): Result<*, *>
        fun getReservation(reservationId: String): Result<*, *>
        fun createReservation(contentId: String): Result<*, *>
        fun verifyReservation(reservationId: String): Result<*, *>
        fun getActiveStreams(reservationId: String): Result<*, *>
        fun delete(reservationId: String): Result<*, *>
        fun delete(): PlaybackConcurrencyResult
        fun releaseReservation(reservationId: String): Result<*, *>
        fun sendHeartbeat(reservationId: String)
        fun extendReservation(reservationId: String): Result<*, *>
        fun getConcurrencyStatus(): Result<*, *>
        fun init()
        fun getStreamLimit(cluster_id: String): Result<*, *>
    }

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved();
    }

    override fun onUserLoggedIn(user: User) {
        dataSource.onUserLoggedIn(user);
    }

    override fun onProfileChanged(profile: Profile?) {
        dataSource.onProfileChanged(profile)
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl);
    }

    /**
     * Cache loading is delegated wholly to dataSource.init; this service holds no state of its own
     * beyond the data source.
     */
    override fun loadCaches() {
        dataSource.init()
    }

    /**
     * Both codes are -1, the error is GenericError, the data is EmptyReservation rather than null,
     * and the throwable is kept. Callers therefore get a non-null reservation value even on
     * failure.
     */
    fun  genericErrorResult(e: Throwable):Result<*, *> {
        return Result<Any, Any>(
            -1, -1,
            PlaybackConcurrencyError.GenericError,
            EmptyReservation,
            e
        );
    }

}
