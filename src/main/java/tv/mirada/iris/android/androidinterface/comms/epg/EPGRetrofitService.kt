/*
 * Declares the guide endpoint for Retrofit: getEvents issues a GET to epg/events, passing channel,
 * date and language as query parameters plus any given headers, and Gson reads the reply into
 * EventsGridDto with its GridEventDto entries.
 */
package tv.mirada.iris.android.androidinterface.comms.epg

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query
import tv.mirada.iris.android.androidinterface.model.Content

interface EPGRetrofitService {

    /**
     * The events of one channel on one day; date is yyyy-MM-dd.
     */
    @GET("epg/events")
    fun getEvents(
        @HeaderMap headers: Map<String, String>,
        @Query("channelId") channelId: String,
        @Query("date") date: String,
        @Query("language") language: String
    ): Call<EventsGridDto>

    /**
     * A missing events key leaves events null, which EPGApiClient treats as an empty list.
     */
    class EventsGridDto(
        @SerializedName("events") val events: List<GridEventDto>?
    )

    /**
     * start and end are epoch milliseconds.
     */
    class GridEventDto(
        @SerializedName("ordinal") val ordinal: Int?,
        @SerializedName("eventId") val eventId: String?,
        @SerializedName("channelId") val channelId: String?,
        @SerializedName("start") val start: Long?,
        @SerializedName("end") val end: Long?,
        @SerializedName("content") val content: Content?
    )
}
