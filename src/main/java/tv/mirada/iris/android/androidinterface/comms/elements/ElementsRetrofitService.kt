/*
 * Declares the Retrofit calls for the elements backend: page loads, node lists, select actions,
 * image download, a bookmark toggle and a form-encoded search. Each method returns an unexecuted
 * Call, so the caller runs it with execute or enqueue and handles any failure. Every method takes
 * a HeaderMap, whose headers are sent alongside any fixed @Headers value.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.interceptors.Personalised

interface ElementsRetrofitService {

    /**
     * encoded = true inserts url without escaping, so a value such as elements/page/home keeps its
     * slashes as path separators. Null partition or segmentation values are left off the query
     * string.
     */
    @Personalised
    @GET("{url}")
    fun loadPage(
        @HeaderMap headers: Map<String, String>,
        @Path("url", encoded = true) url: String,
        @Query("language") language: String,
        @Query("partition") partition: String?,
        @Query("region") region: String,
        @Query("segmentation") segmentation: String?,
        @Query("target") target: String
    ): Call<ElementsPageResponseDto>

    @Personalised
    @GET("/elements/page")
    fun loadRootPage(
        @HeaderMap headers: Map<String, String>,
        @Query("language") language: String,
        @Query("partition") partition: String?,
        @Query("region") region: String,
        @Query("segmentation") segmentation: String?,
        @Query("target") target: String
    ): Call<ElementsPageResponseDto>

    @GET("/elements/page/{id}")
    fun loadPageById(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: String?,
        @Query("language") language: String,
        @Query("partition") partition: String?,
        @Query("region") region: String,
        @Query("segmentation") segmentation: String?,
        @Query("target") target: String
    ): Call<ElementsPageResponseDto>

    /**
     * Sends a fixed StreamCombinations header with every node-list fetch. Params always become
     * query parameters, even in postNodeList.
     */
    @Headers("StreamCombinations: MULTIRIGHTS/CLEAR/DASH,MULTIRIGHTS/CLEAR/HLS,MULTIRIGHTS/WV/DASH,PREMIUM/CLEAR/DASH,PREMIUM/CLEAR/HLS,PREMIUM/WV/DASH")
    @GET("{url}")
    fun getNodeList(
        @HeaderMap headers: Map<String, String>,
        @Path("url", encoded = true) url: String,
        @QueryMap params: Map<String, String>
    ): Call<ElementsNodeListResponseDto>

    @Headers("StreamCombinations: MULTIRIGHTS/CLEAR/DASH,MULTIRIGHTS/CLEAR/HLS,MULTIRIGHTS/WV/DASH,PREMIUM/CLEAR/DASH,PREMIUM/CLEAR/HLS,PREMIUM/WV/DASH")
    @POST("{url}")
    fun postNodeList(
        @HeaderMap headers: Map<String, String>,
        @Path("url", encoded = true) url: String,
        @QueryMap params: Map<String, String>
    ): Call<ElementsNodeListResponseDto>

    /**
     * no-cache stops any HTTP cache from reusing a stored response without first checking with the
     * server.
     */
    @Headers("Cache-Control: no-cache")
    @GET("{url}")
    fun getSelectNodeAction(
        @HeaderMap headers: Map<String, String>,
        @Path("url", encoded = true) url: String,
        @QueryMap params: Map<String, String>
    ): Call<GenericResponseDto>

    @Headers("Cache-Control: no-cache")
    @POST("{url}")
    fun postSelectNodeAction(
        @HeaderMap headers: Map<String, String>,
        @Path("url", encoded = true) url: String,
        @QueryMap params: Map<String, String>
    ): Call<GenericResponseDto>

    @GET
    fun downloadImage(@HeaderMap headers: Map<String, String>, @Url url: String): Call<ResponseBody>

    @Headers("Cache-Control: no-cache")
    @POST("/managetv/bookmark/includeInCW")
    fun includeBookmarkInCW(
        @HeaderMap headers: Map<String, String>,
        @Query("bid") bookmarkId: Int,
        @Query("include") include: Boolean,
        @Query("seriesId") seriesId: String?,
        @Query("identityToken") token: String?
    ) : Call<Unit>

    /**
     * Unlike the other paths, this one has no leading slash, so it resolves relative to the base
     * URL's path. Fields go in an application/x-www-form-urlencoded body, and null fields such as
     * bouquetIds are omitted.
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("iris/powersearch/search")
    fun loadQuery(
        @HeaderMap headers: Map<String, String>,
        @Field("bouquetIds") bouquetIds: String?,
        @Field("broadcastType") broadcastType: String,
        @Field("deviceId") deviceId: String?,
        @Field("language") language: String,
        @Field("partition") partition: String?,
        @Field("phrase") phrase: String,
        @Field("region") region: String,
        @Field("target") target: String
    ) : Call<ElementsPageResponseDto>
}
