/*
 * Implements every ContentsRetrofitService call without touching the network, and each call
 * ignores all of its arguments, headers included. Any code that calls it therefore sees the same
 * outcome for every input: no Call from the five calls declared nullable, and a thrown error from
 * the two searches. A client can hold this object from the start and swap it for a real Retrofit
 * service once a base URL is set.
 */
package tv.mirada.iris.android.androidinterface.comms.content

import retrofit2.Call
import tv.mirada.iris.android.androidinterface.comms.tvinfo.ContentsResponseDto
import tv.mirada.iris.android.androidinterface.comms.tvinfo.EventsResponseDto
import tv.mirada.iris.android.androidinterface.comms.tvinfo.IndexedContentResponseDto
import tv.mirada.iris.android.androidinterface.comms.tvinfo.SeasonsResponseDto

/**
 * Stands in until a base URL is set. The optional calls give no call (the client reports status
 * -1); the searches throw, which the client reports as an error too.
 */
class StubContentsRetrofitService : ContentsRetrofitService {

    /**
     * Null instead of a Call, so there is nothing to execute and no SeasonsResponseDto is ever
     * produced.
     */
    override fun contentSeasons(
        headers: Map<String, String>,
        language: String,
        partition: String?,
        userId: String?,
        parentId: String,
        contentId: String
    ): Call<SeasonsResponseDto>? = null

    /**
     * No request is built for any filter combination; the nullable return type forces a caller to
     * check for null before executing.
     */
    override fun contentFilter(
        headers: Map<String, String>,
        type: String?,
        page: Int?,
        deliveryLimit: Int?,
        depth: String?,
        size: String?,
        sort: String?,
        language: String,
        includeContentInfo: Boolean?,
        entityType: String?,
        contentId: String?,
        partition: String?,
        userId: String?
    ): Call<ContentsResponseDto>? = null

    /**
     * Gives null for every id list, so a lookup by ids yields no call rather than an empty
     * ContentsResponseDto.
     */
    override fun contentGet(
        headers: Map<String, String>,
        ids: String,
        deliveryType: String?,
        deliveryLimit: Int?,
        language: String,
        partition: String?,
        profileId: String?
    ): Call<ContentsResponseDto>? = null

    override fun contentSearchPersonal(
        headers: Map<String, String>,
        query: String,
        deliveryLimit: Int?,
        channelId: String?,
        genre: String?,
        userToken: String?,
        season: Int?,
        sort: String?,
        language: String,
        startDate: String?,
        endDate: String?,
        page: Int?,
        size: Int?,
        contentType: String?,
        deliveryType: String?,
        searchIn: String?,
        includeContentInfo: String?,
        view: String?
    ): Call<ContentsResponseDto> = TODO("Not yet implemented")

    override fun contentSearchInspire(
        headers: Map<String, String>,
        query: String,
        deliveryLimit: Int?,
        season: Int?,
        sort: String?,
        language: String,
        page: Int?,
        size: Int?,
        channelId: String?,
        searchIn: String?,
        contentType: String?,
        view: String?
    ): Call<ContentsResponseDto> = TODO("Not yet implemented")

    /**
     * Event filtering likewise gives no call, whatever channel lists, brand ids or date window are
     * passed.
     */
    override fun eventsFilter(
        headers: Map<String, String>,
        channelListId: String?,
        contentId: String?,
        eventId: String?,
        offset: Int?,
        genre: String?,
        endDate: String?,
        providerId: String?,
        recordable: Boolean?,
        tags: String?,
        keywords: String?,
        includeContentInfo: Boolean?,
        limit: Int?,
        sort: String?,
        language: String,
        catchUp: Boolean?,
        features: String?,
        channelIds: List<String>?,
        businessId: String?,
        brandIds: List<String>?,
        partition: String?,
        userId: String?,
        deliveryType: String?,
        startDate: String?
    ): Call<EventsResponseDto>? = null

    /**
     * Null for every series listing, including one whose source asks for recorded episodes.
     */
    override fun seriesPlayerFilter(
        headers: Map<String, String>,
        contentType: String,
        userToken: String?,
        page: Int?,
        limit: Int?,
        source: String?,
        channelId: String
    ): Call<IndexedContentResponseDto>? = null
}
