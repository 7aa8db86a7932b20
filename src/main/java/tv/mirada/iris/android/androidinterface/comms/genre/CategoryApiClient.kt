/*
 * Loads the category list from the server through Retrofit and maps the reply into a Result of
 * CategoryError and CategoryList. fetchCategories sends the version and the ISO3 language code,
 * then toResult splits on HTTP success. A success is judged by the error code inside the body, and
 * a failure by the HTTP code and the error code in the error body. Any exception becomes a generic
 * error result. setBaseUrl rebuilds the service on the shared factory and keeps the previous one
 * if creation yields null.
 */
package tv.mirada.iris.android.androidinterface.comms.genre

import com.google.gson.Gson
import org.apache.commons.lang3.StringUtils
import retrofit2.Response
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Category
import tv.mirada.iris.android.androidinterface.model.CategoryList
import tv.mirada.iris.android.androidinterface.service.GenreService
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

internal class CategoryApiClient(
    languageProvider: Iso3CodeLanguageProviderImpl,
    private val serviceFactory: RetrofitServiceFactory
) : GenreService.CategoryDataSource {

    private val languageProvider: Iso3CodeLanguageProvider = languageProvider

    /**
     * Starts as a stub so fetchCategories can be called before setBaseUrl without a lateinit
     * failure.
     */
    private var retrofitService: CategoryRetrofitService = StubCategoryRetrofitService()

    /**
     * Exceptions from the call or from toResult, such as a null success body, land in the catch
     * with both codes at -1.
     */
    override fun fetchCategories(version: String?): Result<CategoryError, CategoryList> = try {
        retrofitService.loadCategories(
            emptyMap(),
            version,
            languageProvider.getIso3Code()
        ).execute().toResult()
    } catch (e: Throwable) {
        Result(
            httpCode = -1,
            errorCode = -1,
            error = CategoryError.GENERIC_ERROR,
            data = null,
            throwable = e
        )
    }

    override fun setBaseUrl(baseUrl: String) {
        serviceFactory.apply {
            this.baseUrl = baseUrl
            // Keep the current service when none could be created
            (createService() as CategoryRetrofitService?)?.let { retrofitService = it }
        }
    }

    private fun Response<CategoriesResponseDto>.toResult(): Result<CategoryError, CategoryList> {
        when (isSuccessful) {
            true -> {
                val categoriesResponse = body()!!
                val retrofitError = categoriesResponse.error
                val categoryFetchError =
                    if (retrofitError == 0.toShort()) null else CategoryError.GENERIC_ERROR
                val extendedError = categoriesResponse.extendedError
                val categories = if (categoryFetchError == null) CategoryList(
                        categoriesResponse.categories.map {
                        Category(
                            it.name,
                            it.localisedData?.firstOrNull()?.name,
                            it.isAdult ?: false,
                            it.containers?.mapNotNull { contDto -> contDto.id },
                            it.genres?.mapNotNull { genDto -> genDto.id }
                        )
                    }
                ) else null

                return Result(
                    data = categories,
                    httpCode = 200,
                    errorCode = retrofitError,
                    extendedError = extendedError,
                    error = categoryFetchError,
                    throwable = null
                )
            }
            else -> {
                // A missing body or one that fails to parse gives -1. An empty body parses to null
                // in Gson, so reading its error throws and also yields -1.
                val retrofitError: Short = errorBody()?.run {
                    try {
                        Gson().fromJson(
                            StringUtils.defaultString(string()),
                            GenericResponseDto::class.java
                        ).error
                    } catch (e: Throwable) {
                        (-1).toShort()
                    }
                } ?: (-1).toShort()

                // Known HTTP codes map to their own error, for example 404 to NOT_FOUND and 502 to
                // GENERIC_ERROR; only 200 gives null and falls through to the body error code
                // check.
                val categoryFetchError = when (code()) {
                    200 -> null
                    400 -> CategoryError.BAD_REQUEST
                    401 -> CategoryError.UNAUTHORIZED
                    403 -> CategoryError.FORBIDDEN
                    404 -> CategoryError.NOT_FOUND
                    500 -> CategoryError.INTERNAL_SERVER_ERROR
                    else -> CategoryError.GENERIC_ERROR
                } ?: if (retrofitError == 0.toShort()) null else CategoryError.GENERIC_ERROR

                return Result(
                    data = null,
                    httpCode = code(),
                    errorCode = retrofitError,
                    error = categoryFetchError,
                    throwable = null
                )
            }
        }
    }
}
