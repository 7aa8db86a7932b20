/*
 * Declares the Retrofit endpoints for the channel line-up and the channel lists. The two list
 * endpoints share one response type: one selects lists by bouquets, the other by operator and
 * label. language is non-null in all three methods, so every request sends it.
 */
package tv.mirada.iris.android.androidinterface.comms.channels

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

/**
 * A null query value leaves that parameter out of the request.
 */
internal interface ChannelsRetrofitService {

    /**
     * type, partition and version are optional, so only language is always sent.
     */
    @GET("channels")
    fun getChannels(
        @HeaderMap headers: Map<String, String>,
        @Query("type") type: String?,
        @Query("language") language: String,
        @Query("partition") partitionName: String?,
        @Query("version") version: String?
    ): Call<AllChannelsResponseDto>

    /**
     * bouquetIds is one comma-separated value.
     */
    @GET("channellists/bouquets")
    fun getChannelListsOperatorBouquets(
        @HeaderMap headers: Map<String, String>,
        @Query("bouquetIds") bouquetIds: String,
        @Query("version") version: String,
        @Query("language") language: String,
        @Query("type") type: String
    ): Call<ChannelListsOperatorResponseDto>

    /**
     * operatorId, label and type are optional here, whereas the bouquets call requires every
     * parameter.
     */
    @GET("channellists")
    fun getChannelListsOperator(
        @HeaderMap headers: Map<String, String>,
        @Query("operatorId") operatorId: String?,
        @Query("label") label: String?,
        @Query("language") language: String,
        @Query("type") type: String?
    ): Call<ChannelListsOperatorResponseDto>
}
