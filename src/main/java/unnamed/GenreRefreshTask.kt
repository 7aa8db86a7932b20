package unnamed

import tv.mirada.iris.android.androidinterface.model.GenreList
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.service.GenreService
import tv.mirada.iris.android.androidinterface.service.Serializer

/**
 * Reloads one list of [service] after its module changed: [index] 0 the genres, 1 the
 * categories. On success the list is kept and stored and [module] is recorded; on failure its key
 * is asked for again.
 */
class GenreRefreshTask(
    private val service: GenreService,
    private val module: Module,
    private val index: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (index) {
            0 -> {
                val result = service.genreDataSource.fetchGenres(service.genresVersion)
                val genres = result.data as? GenreList
                if (result.isSuccess && genres != null) {
                    service.genreList = genres
                    (service.genreListSerializer as Serializer<Any?>).save(genres, "GenreService.topgenres")
                    service.dataSourceUpdater.updateModule("genres", module)
                } else {
                    service.dataSourceUpdater.updateKey("genres")
                }
            }
            1 -> {
                if (service.refreshCategories().isSuccess) {
                    service.dataSourceUpdater.updateModule("categories", module)
                } else {
                    service.dataSourceUpdater.updateKey("categories")
                }
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
