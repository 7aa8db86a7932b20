/*
 * Declares the Retrofit calls for the content catalogue and for programme events: seasons of a
 * series, filtered content lists, content by id, two text searches, event filtering and a series
 * episode listing. Every method takes a header map that Retrofit sends as request headers, so the
 * caller supplies its session headers on each call. All methods except seriesPlayerFilter require
 * a language, and most other filters are optional query values. The two searches return a non-null
 * Call, while the other five calls may return null, which lets StubContentsRetrofitService return
 * null for them before a real service exists.
 */
package tv.mirada.iris.android.androidinterface.comms.content

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query
import tv.mirada.iris.android.androidinterface.comms.tvinfo.ContentsResponseDto
import tv.mirada.iris.android.androidinterface.comms.tvinfo.EventsResponseDto
import tv.mirada.iris.android.androidinterface.comms.tvinfo.IndexedContentResponseDto
import tv.mirada.iris.android.androidinterface.comms.tvinfo.SeasonsResponseDto

/**
 * Content and event look-ups. A null query value leaves that parameter out. The calls that the
 * client treats as optional are declared nullable, so a stub may return null for them.
 */
interface ContentsRetrofitService {

    /**
     * Seasons listed under parentId for contentId, decoded as SeasonsResponseDto; both ids and the
     * language are always sent, while partition and userId drop out of the URL when null.
     */
    @GET("contents/seasons")
    fun contentSeasons(
        @HeaderMap headers: Map<String, String>,
        @Query("language") language: String,
        @Query("partition") partition: String?,
        @Query("userId") userId: String?,
        @Query("parentId") parentId: String,
        @Query("contentId") contentId: String
    ): Call<SeasonsResponseDto>?

    /**
     * size is the page size as text.
     */
    @GET("contents/filter")
    fun contentFilter(
        @HeaderMap headers: Map<String, String>,
        @Query("type") type: String?,
        @Query("page") page: Int?,
        @Query("deliveryLimit") deliveryLimit: Int?,
        @Query("depth") depth: String?,
        @Query("size") size: String?,
        @Query("sort") sort: String?,
        @Query("language") language: String,
        @Query("includeContentInfo") includeContentInfo: Boolean?,
        @Query("entityType") entityType: String?,
        @Query("contentId") contentId: String?,
        @Query("partition") partition: String?,
        @Query("userId") userId: String?
    ): Call<ContentsResponseDto>?

    /**
     * ids is one comma-separated value.
     */
    @GET("contents")
    fun contentGet(
        @HeaderMap headers: Map<String, String>,
        @Query("ids") ids: String,
        @Query("deliveryType") deliveryType: String?,
        @Query("deliveryLimit") deliveryLimit: Int?,
        @Query("language") language: String,
        @Query("partition") partition: String?,
        @Query("profileId") profileId: String?
    ): Call<ContentsResponseDto>?

    @GET("contents/search/personal")
    fun contentSearchPersonal(
        @HeaderMap headers: Map<String, String>,
        @Query("query") query: String,
        @Query("deliveryLimit") deliveryLimit: Int?,
        @Query("channelId") channelId: String?,
        @Query("genre") genre: String?,
        @Query("userToken") userToken: String?,
        @Query("season") season: Int?,
        @Query("sort") sort: String?,
        @Query("language") language: String,
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?,
        @Query("page") page: Int?,
        @Query("size") size: Int?,
        @Query("contentType") contentType: String?,
        @Query("deliveryType") deliveryType: String?,
        @Query("searchIn") searchIn: String?,
        @Query("includeContentInfo") includeContentInfo: String?,
        @Query("view") view: String?
    ): Call<ContentsResponseDto>

    /**
     * Narrower than contentSearchPersonal: it takes no genre, userToken, date window, deliveryType
     * or includeContentInfo, so its results cannot be filtered by those. Query and language are
     * the only values always sent. Page and size are integers here, whereas contentFilter sends
     * its size as text.
     */
    @GET("contents/search/inspire")
    fun contentSearchInspire(
        @HeaderMap headers: Map<String, String>,
        @Query("query") query: String,
        @Query("deliveryLimit") deliveryLimit: Int?,
        @Query("season") season: Int?,
        @Query("sort") sort: String?,
        @Query("language") language: String,
        @Query("page") page: Int?,
        @Query("size") size: Int?,
        @Query("channelId") channelId: String?,
        @Query("searchIn") searchIn: String?,
        @Query("contentType") contentType: String?,
        @Query("view") view: String?
    ): Call<ContentsResponseDto>

    /**
     * Dates are platform date strings; tags is one comma-separated value and list values repeat
     * the parameter.
     */
    @GET("events/filter")
    fun eventsFilter(
        @HeaderMap headers: Map<String, String>,
        @Query("channelListId") channelListId: String?,
        @Query("contentId") contentId: String?,
        @Query("eventId") eventId: String?,
        @Query("offset") offset: Int?,
        @Query("genre") genre: String?,
        @Query("endDate") endDate: String?,
        @Query("providerId") providerId: String?,
        @Query("recordable") recordable: Boolean?,
        @Query("tags") tags: String?,
        @Query("keywords") keywords: String?,
        @Query("includeContentInfo") includeContentInfo: Boolean?,
        @Query("limit") limit: Int?,
        @Query("sort") sort: String?,
        @Query("language") language: String,
        @Query("catchUp") catchUp: Boolean?,
        @Query("features") features: String?,
        @Query("channelIds") channelIds: List<String>?,
        @Query("businessId") businessId: String?,
        @Query("brandIds") brandIds: List<String>?,
        @Query("partition") partition: String?,
        @Query("userId") userId: String?,
        @Query("deliveryType") deliveryType: String?,
        @Query("startDate") startDate: String?
    ): Call<EventsResponseDto>?

    /**
     * source "PVR" asks for recorded episodes.
     */
    @GET("contents/series")
    fun seriesPlayerFilter(
        @HeaderMap headers: Map<String, String>,
        @Query("contentType") contentType: String,
        @Query("userToken") userToken: String?,
        @Query("page") page: Int?,
        @Query("limit") limit: Int?,
        @Query("source") source: String?,
        @Query("channelId") channelId: String
    ): Call<IndexedContentResponseDto>?
}
