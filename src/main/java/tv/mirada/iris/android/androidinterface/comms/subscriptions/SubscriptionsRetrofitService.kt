/*
 * Declares three Retrofit GET endpoints under managetv/subscriptions; each method returns a Call
 * for the caller to execute, sends the given map as headers and passes its other arguments as
 * query parameters.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseActiveDto
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseListUpgradePackagesDto
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseUpgradeDto
import tv.mirada.iris.android.androidinterface.model.SubscriptionType

interface SubscriptionsRetrofitService {

    @GET("managetv/subscriptions/active")
    fun requestActive(
        @HeaderMap headers: Map<String, String>,
        @Query("identityToken") identityToken: String
    ): Call<ResponseActiveDto>

    /**
     * Retrofit leaves out query parameters whose value is null, repeats svodServiceIds once per
     * list element, and sends the type enum in its string form.
     */
    @GET("managetv/subscriptions/listUpgrades")
    fun requestListUpgrades(
        @HeaderMap headers: Map<String, String>,
        @Query("broadcastServiceId") broadcastServiceId: String?,
        @Query("identityToken") identityToken: String,
        @Query("language") language: String,
        @Query("svodServiceIds") svodOnlyChannels: List<String>?,
        @Query("type") upgradeType: SubscriptionType?
    ): Call<ResponseListUpgradePackagesDto>

    /**
     * Each entry of operatorAttributes becomes its own query parameter beside the fixed ones.
     */
    @GET("managetv/subscriptions/upgrade")
    fun requestUpgrade(
        @HeaderMap headers: Map<String, String>,
        @Query("identityToken") identityToken: String,
        @Query("language") language: String,
        @Query("operatorPackageId") packageId: String,
        @QueryMap operatorAttributes: Map<String, String>?
    ): Call<ResponseUpgradeDto>

    companion object
}
