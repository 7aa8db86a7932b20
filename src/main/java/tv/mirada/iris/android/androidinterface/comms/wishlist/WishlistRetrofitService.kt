package tv.mirada.iris.android.androidinterface.comms.wishlist

import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Path

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

/**
 * Wishlist API: the ids of the contents on the wishlist of the user, or of the profile named by
 * the IRIS-PROFILE-ID header.
 */
interface WishlistRetrofitService {

    @GET("wishlist")
    fun getWishlist(@HeaderMap headers: Map<String, String>): Call<WishlistDto>

    @PUT("wishlist/{contentId}")
    fun add(
        @HeaderMap headers: Map<String, String>,
        @Path("contentId") contentId: String
    ): Call<GenericResponseDto>

    @DELETE("wishlist/{contentId}")
    fun remove(
        @HeaderMap headers: Map<String, String>,
        @Path("contentId") contentId: String
    ): Call<GenericResponseDto>

    data class WishlistDto(
        @SerializedName("ids")
        val ids: List<String>? = null
    ) : GenericResponseDto()
}
