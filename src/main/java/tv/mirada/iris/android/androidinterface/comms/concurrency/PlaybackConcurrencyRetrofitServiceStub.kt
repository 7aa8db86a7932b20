/*
 * Each override throws as soon as it is called, so the caller gets the exception at that point and
 * never receives a Call.
 */
package tv.mirada.iris.android.androidinterface.comms.concurrency

import retrofit2.Call

/**
 * Stands in while no base URL is set. Every call throws UnsupportedOperationException and sends
 * nothing.
 */
class PlaybackConcurrencyRetrofitServiceStub : PlaybackConcurrencyRetrofitService {

    /**
     * Because it throws before returning, there is never a Call to enqueue or cancel.
     */
    override fun create(
        headers: Map<String, String>,
        userId: String,
        deviceId: String,
        entity: PlaybackEntityDto,
        sessionId: String?
    ): Call<ReservationResponseDto> = throw UnsupportedOperationException("No concurrency service")

    override fun update(
        headers: Map<String, String>,
        userId: String,
        deviceId: String,
        entity: PlaybackEntityDto,
        sessionId: String?
    ): Call<ReservationResponseDto> = throw UnsupportedOperationException("No concurrency service")

    /**
     * Throws the same exception as the other overrides.
     */
    override fun getList(headers: Map<String, String>, userId: String): Call<ReservationListResponseDto> =
        throw UnsupportedOperationException("No concurrency service")

    /**
     * delete is not overridden; the interface's default forwards it here, so delete throws too.
     */
    override fun deleteById(headers: Map<String, String>, id: String, userId: String): Call<ReservationResponseDto> =
        throw UnsupportedOperationException("No concurrency service")
}
