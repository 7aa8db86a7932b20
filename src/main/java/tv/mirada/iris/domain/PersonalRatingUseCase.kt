package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository

/**
 * Reads and stores the user's own rating of a content from the personal recommendation repository.
 */
class PersonalRatingUseCase(val repository: PersonalRecommendationRepository)
