package tv.mirada.iris.android.androidinterface.comms.configuration

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit service of the dynamic configuration client: the configuration document of a target.
 */
interface DynamicConfigurationRetrofitService {

    /**
     * The [target]'s document as {"version", "region", "config"}, the one whose summary gave [md5].
     */
    @GET("configuration")
    fun getConfiguration(@Query("target") target: String, @Query("md5") md5: String): Call<Map<String, Any?>>
}
