/*
 * Pairs a content id with a user rating from PersonalRecommendationRepository.
 */
package tv.mirada.iris.android.androidinterface.model

import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository

data class Rating(
    val contentId: String,
    val rating: PersonalRecommendationRepository.UserRating)
