package tv.mirada.iris.android.androidinterface.comms.purchases

import java.util.Date

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * Purchases API. Paths have no leading slash, so they resolve beneath the base URL's path.
 */
interface PurchasesRetrofitService {

    /**
     * Buys a product. A null couponCode is left out of the form.
     */
    @FormUrlEncoded
    @POST("purchases")
    fun make(
        @HeaderMap headers: Map<String, String>,
        @Field("identityToken") identityToken: String,
        @Field("language") language: String,
        @Field("productId") productId: String,
        @Field("provider") provider: String,
        @Field("couponCode") couponCode: String?
    ): Call<GenericResponseDto>

    @POST("purchases/{purchaseId}/consume")
    fun consume(
        @HeaderMap headers: Map<String, String>,
        @Query("identityToken") identityToken: String,
        @Path("purchaseId") purchaseId: String
    ): Call<GenericResponseDto>

    @DELETE("purchases/{purchaseId}")
    fun cancel(
        @HeaderMap headers: Map<String, String>,
        @Query("identityToken") identityToken: String,
        @Path("purchaseId") purchaseId: String
    ): Call<GenericResponseDto>

    /**
     * Lists the user's purchases. Null parameters are left out of the query.
     */
    @GET("purchases")
    fun filterPurchases(
        @HeaderMap headers: Map<String, String>,
        @Query("asc") asc: Boolean,
        @Query("limit") limit: Int?,
        @Query("markAsVisible") markAsVisible: Boolean,
        @Query("pEpg") pEpg: Boolean,
        @Query("identityToken") identityToken: String,
        @Query("offset") offset: Int?,
        @Query("language") language: String,
        @Query("dateDown") dateDown: Date?,
        @Query("playable_type") playable_type: String?
    ): Call<PurchasesDataDto>
}
