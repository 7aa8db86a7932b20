package tv.mirada.iris.android.androidinterface.comms.vouchers

import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * Vouchers API: the user's vouchers and the redemption of a voucher code.
 */
interface VouchersRetrofitService {

    /**
     * The active vouchers, or with all set also the redeemed and expired ones.
     */
    @GET("vouchers")
    fun getVouchers(
        @HeaderMap headers: Map<String, String>,
        @Query("language") language: String,
        @Query("all") all: Boolean
    ): Call<VouchersDto>

    @FormUrlEncoded
    @POST("vouchers/redeem")
    fun redeem(
        @HeaderMap headers: Map<String, String>,
        @Field("code") code: String
    ): Call<GenericResponseDto>

    /**
     * Dates are ISO 8601 strings. Every parameter defaults, so Gson uses the no-arg constructor.
     */
    data class VouchersDto(
        @SerializedName("vouchers")
        val vouchers: List<VoucherDto>? = null
    ) : GenericResponseDto()

    data class VoucherDto(
        @SerializedName("id")
        val id: String? = null,

        @SerializedName("price")
        val price: String? = null,

        @SerializedName("discount")
        val discount: Int? = null,

        @SerializedName("productId")
        val productId: String? = null,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("contentTitleRedeemed")
        val contentTitleRedeemed: String? = null,

        @SerializedName("expirationTime")
        val expirationTime: String? = null,

        @SerializedName("redemptionTime")
        val redemptionTime: String? = null,

        @SerializedName("quantity")
        val quantity: Int? = null
    )
}
