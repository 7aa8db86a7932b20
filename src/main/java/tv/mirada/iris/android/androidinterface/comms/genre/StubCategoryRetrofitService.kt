package tv.mirada.iris.android.androidinterface.comms.genre

import retrofit2.Call

/**
 * Stands in until a base URL is set; every call throws, which the client reports as GENERIC_ERROR.
 */
internal class StubCategoryRetrofitService : CategoryRetrofitService {

    override fun loadCategories(
        headers: Map<String, String>,
        version: String?,
        language: String
    ): Call<CategoriesResponseDto> = TODO("Not yet implemented")
}
