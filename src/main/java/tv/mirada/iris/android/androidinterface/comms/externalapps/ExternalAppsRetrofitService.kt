package tv.mirada.iris.android.androidinterface.comms.externalapps

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ExternalAppsRetrofitService {

    /**
     * The parental ratings of the external apps, latest version.
     */
    @GET("extappconfig/ratings")
    fun getAppsRating(): Call<ExternalAppsResponseDto>

    /**
     * The ratings of the given configuration version.
     */
    @GET("extappconfig/ratings")
    fun getAppsRating(@Query("version") version: String): Call<ExternalAppsResponseDto>
}
