package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository

/**
 * Reads how well a content matches the user's tastes from the personal recommendation repository.
 */
class GetContentAffinityUseCase(val repository: PersonalRecommendationRepository)
