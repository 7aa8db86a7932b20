package tv.mirada.iris.android.androidinterface.comms.genre

import retrofit2.HttpException
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.GenreList
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.service.GenreService
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Fetches the genre tree synchronously. Success carries a GenreList of the top-level genres, each
 * linked to its parent and children; an HTTP failure gives an HttpException as the error, any
 * other failure (including a call before setBaseUrl) the Throwable.
 */
class GenreApiClient(
    private val serviceFactory: RetrofitServiceFactory,
    private val connectionSettings: PlatformConnectionSettings,
    private val languageProvider: Iso3CodeLanguageProviderImpl
) : GenreService.GenreDataSource {

    @Volatile
    private var retrofitService: GenreRetrofitService? = null

    override fun fetchGenres(oldVer: String?) =
        try {
            val response = retrofitService!!.loadGenres(emptyMap(), oldVer, languageProvider.upperCase).execute()
            if (response.isSuccessful) {
                val genres = response.body()?.genres.orEmpty().mapNotNullTo(LinkedHashSet<Genre>()) { it.toGenre(null) }
                Result(null, GenreList(genres))
            } else {
                Result(HttpException(response), null)
            }
        } catch (th: Throwable) {
            Result(th, null)
        }

    override fun setBaseUrl(baseUrl: String?) {
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as GenreRetrofitService?
    }

    /**
     * Genres without an id are skipped together with their children.
     */
    private fun GenreRetrofitService.GenreNodeDto.toGenre(parent: Genre?): Genre? {
        val genreId = id ?: return null
        return Genre(genreId, name).also { genre ->
            genre.parent = parent
            genre.children = children?.mapNotNullTo(LinkedHashSet<Genre>()) { it.toGenre(genre) }
            image?.let { genre.images.urlImageLocators = listOf(URLImageLocator(imageUrl(it))) }
        }
    }

    private fun imageUrl(image: String): String =
        if (image.startsWith("http://") || image.startsWith("https://")) image
        else connectionSettings.imageBaseUrl.orEmpty() + image
}
