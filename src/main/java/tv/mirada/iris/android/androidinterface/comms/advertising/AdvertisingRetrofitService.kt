/*
 * Declares a Retrofit call that fetches adverts as a raw ResponseBody, so the caller parses the
 * JSON itself. The fixed headers below are merged with the per-call headers map.
 */
package tv.mirada.iris.android.androidinterface.comms.advertising

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.ResponseBody

/**
 * Retrofit service for the advertising endpoints
 */
interface AdvertisingRetrofitService {

    @Headers(
        "Accept: application/json", "User-Agent: Android-Retrofit2",
        "Accept-Charset: utf-8"
    )
    /**
     * Because adsPath is encoded, it is inserted unescaped and "advert/get" is appended directly,
     * so "api/v1/" gives "api/v1/advert/get" and the value needs its trailing slash.
     */
    @GET("{adsPath}advert/get")
    fun getAds(
        @Path(value = "adsPath", encoded = true) adsPath: String,
        @HeaderMap headers: Map<String, String>,
        @Query("controlvn") version: String,
        @Query("target") target: String
    ): Call<ResponseBody>

}
