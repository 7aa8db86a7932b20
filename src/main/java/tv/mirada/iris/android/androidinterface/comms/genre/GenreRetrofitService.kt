package tv.mirada.iris.android.androidinterface.comms.genre

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

interface GenreRetrofitService {

    /**
     * The genre tree; a null version leaves that parameter out.
     */
    @GET("genres")
    fun loadGenres(
        @HeaderMap headers: Map<String, String>,
        @Query("version") version: String?,
        @Query("language") language: String
    ): Call<GenresResponseDto>

    class GenresResponseDto(
        @SerializedName("genres") val genres: List<GenreNodeDto>?
    ) : GenericResponseDto()

    /**
     * image is an absolute URL or a path under the platform's image base URL.
     */
    class GenreNodeDto(
        @SerializedName("id") val id: String?,
        @SerializedName("nam") val name: String?,
        @SerializedName("image") val image: String?,
        @SerializedName("children") val children: List<GenreNodeDto>?
    )
}
