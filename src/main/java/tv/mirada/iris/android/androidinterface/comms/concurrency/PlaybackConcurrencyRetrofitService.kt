package tv.mirada.iris.android.androidinterface.comms.concurrency

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Playback reservations of one user. create and update carry the entity in the body and the
 * device's hardware id as deviceId; a null sessionId is left out.
 */
interface PlaybackConcurrencyRetrofitService {

    @POST("reservations")
    fun create(
        @HeaderMap headers: Map<String, String>,
        @Query("userId") userId: String,
        @Query("deviceId") deviceId: String,
        @Body entity: PlaybackEntityDto,
        @Query("sessionId") sessionId: String?
    ): Call<ReservationResponseDto>

    @PUT("reservations")
    fun update(
        @HeaderMap headers: Map<String, String>,
        @Query("userId") userId: String,
        @Query("deviceId") deviceId: String,
        @Body entity: PlaybackEntityDto,
        @Query("sessionId") sessionId: String?
    ): Call<ReservationResponseDto>

    @GET("reservations")
    fun getList(
        @HeaderMap headers: Map<String, String>,
        @Query("userId") userId: String
    ): Call<ReservationListResponseDto>

    /** Retrofit takes a @Path only before any @Query, so the client's argument order goes through [deleteById]. */
    fun delete(headers: Map<String, String>, userId: String, id: String): Call<ReservationResponseDto> =
        deleteById(headers, id, userId)

    @DELETE("reservations/{id}")
    fun deleteById(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: String,
        @Query("userId") userId: String
    ): Call<ReservationResponseDto>
}
