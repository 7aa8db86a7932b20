/*
 * Declares the Retrofit endpoint for the app compatibility check, whose answer is parsed into
 * CompatibilityResponseDto.
 */
package tv.mirada.iris.android.androidinterface.comms.compatibility

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

/**
 * All three query values are non-null, so every request sends each of them.
 */
interface CompatibilityRetrofitService {

    /**
     * deviceType is the CompatibilityDeviceType code ("A", "S" or "D").
     */
    @GET("compatibility")
    fun getCompatibility(
        @HeaderMap headers: Map<String, String>,
        @Query("deviceType") deviceType: String,
        @Query("appVersion") appVersion: String,
        @Query("platformVersion") platformVersion: String
    ): Call<CompatibilityResponseDto>
}
