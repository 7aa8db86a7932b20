package tv.mirada.iris.android.androidinterface.comms.genre

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface CategoryRetrofitService {

    /**
     * A null version leaves that parameter out; language is the ISO 639-2 code.
     */
    @GET("categories")
    fun loadCategories(
        @HeaderMap headers: Map<String, String>,
        @Query("version") version: String?,
        @Query("language") language: String
    ): Call<CategoriesResponseDto>
}
