/*
 * Sends wishlist reads and edits synchronously with a header map that the login, profile and
 * session callbacks maintain. Each reply is reduced to a Result using the same success rule as the
 * vouchers client. The service is null until setBaseUrl gives it a value, so earlier calls fail at
 * the !! and come back as -1, -1 GENERIC_ERROR results.
 */
package tv.mirada.iris.android.androidinterface.comms.wishlist

import java.util.concurrent.ConcurrentHashMap

import retrofit2.Response

import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.androidinterface.service.WishlistService

/**
 * Wishlist data source of WishlistService. With profiles enabled the wishlist belongs to the
 * selected profile, otherwise to the user. Any failure comes back as a GENERIC_ERROR Result.
 */
internal class WishlistApiClient(
    private val retrofitServiceFactory: RetrofitServiceFactory,
    private val profilesEnabled: Boolean
) : WishlistService.WishlistDataSource {

    enum class WishlistError {
        GENERIC_ERROR
    }

    /**
     * Volatile, so a service replaced by setBaseUrl is seen by requests running on other threads.
     */
    @Volatile
    private var retrofitService: WishlistRetrofitService? = null

    /**
     * ConcurrentHashMap rejects null values, so a missing value removes its key.
     */
    private val headers = ConcurrentHashMap<String, String>()

    override fun setBaseUrl(baseUrl: String?) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as WishlistRetrofitService?
    }

    override fun onUserLoggedIn(u: User?) {
        // A null user or a null token sends an empty Authorization value.
        headers["Authorization"] = u?.authToken.orEmpty()
    }

    override fun onProfileChanged(p: Profile?) {
        // With profilesEnabled false the header is always removed, so requests address the user's
        // wishlist.
        if (profilesEnabled && p != null) headers["IRIS-PROFILE-ID"] = p.id else headers.remove("IRIS-PROFILE-ID")
    }

    override fun onUserSessionRemoved() {
        // Both headers are removed, so a later request carries neither the token nor the profile
        // id.
        headers.remove("Authorization")
        headers.remove("IRIS-PROFILE-ID")
    }

    override fun addToWishlistRemote(contentId: String): Result<WishlistError, GenericResponse> = try {
        retrofitService!!.add(headers, contentId).execute().toResult { GenericResponse() }
    } catch (t: Throwable) {
        Result(-1, -1, WishlistError.GENERIC_ERROR, null, t)
    }

    override fun removeFromWishlistRemote(contentId: String): Result<WishlistError, GenericResponse> = try {
        // Sends DELETE for the content id; the reply body only decides whether the call succeeded.
        retrofitService!!.remove(headers, contentId).execute().toResult { GenericResponse() }
    } catch (t: Throwable) {
        Result(-1, -1, WishlistError.GENERIC_ERROR, null, t)
    }

    /**
     * The data is the list of content ids.
     */
    override fun fetchWishlist(): Result<WishlistError, List<String>> = try {
        // A success reply without ids gives an empty list.
        retrofitService!!.getWishlist(headers).execute().toResult { it.ids.orEmpty() }
    } catch (t: Throwable) {
        Result(-1, -1, WishlistError.GENERIC_ERROR, null, t)
    }

    private fun <D : GenericResponseDto, T> Response<D>.toResult(map: (D) -> T): Result<WishlistError, T> {
        val body = body()
        // For example, status 200 with body error 3 gives Result(200, 3, GENERIC_ERROR), and
        // status 404 without a body gives Result(404, -1, GENERIC_ERROR).
        return if (isSuccessful && body != null && body.error.toInt() == 0) {
            Result(code(), 0, null, map(body), null)
        } else {
            Result(code(), body?.error ?: (-1).toShort(), WishlistError.GENERIC_ERROR, null, null)
        }
    }
}
