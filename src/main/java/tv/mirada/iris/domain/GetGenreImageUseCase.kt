package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.GenreService

/**
 * Gives the data mapper the genres (with their images and parents) from which a cell without its
 * own background takes a genre image.
 */
class GetGenreImageUseCase(val genreRepository: GenreService)
