/*
 * Reads and writes the user's ratings and the recommendation scores held in one
 * PersonalRecommendation, which the serializer stores under a single file name. The class keeps no
 * copy of its own: each lookup and each rating change loads the stored object again, and each
 * change saves a whole new copy. Here the API client is only handed its base URL.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.personalrecommendations.PersonalRecommendationsApiClient
import tv.mirada.iris.android.androidinterface.model.PersonalRecommendation
import tv.mirada.iris.android.androidinterface.model.Rating
import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository.UserRating
import tv.mirada.iris.android.androidinterface.service.serialization.PersonalRecommendationDataSerializer

/**
 * The user's ratings and recommendation scores, fetched through [apiClient] and stored through
 * [serializer].
 */
class PersonalRecommendationService(
    private val apiClient: PersonalRecommendationsApiClient,
    private val serializer: PersonalRecommendationDataSerializer
) : Service("PersonalRecommendationService", 0), RetrofitService, PersonalRecommendationRepository {

    /**
     * Loaded again on every read. When load gives null, both lists are empty, so the lookups
     * answer null instead of failing.
     */
    private val stored: PersonalRecommendation
        get() = serializer.load(FILE_NAME) ?: PersonalRecommendation(emptyList(), emptyList())

    override fun getUserRating(contentId: String): UserRating? =
        stored.lstRatings.firstOrNull { it.contentId == contentId }?.rating

    /** The rating is kept with the stored ratings; a null one is taken out of them. */
    override fun setUserRating(contentId: String, rating: UserRating?) {
        val current = stored
        val others = current.lstRatings.filter { it.contentId != contentId }
        // Any earlier rating for the id is dropped and the new one is appended, so each id keeps
        // at most one rating. With ratings a→X and b→Y, setting b to Z saves a→X, b→Z, and a null
        // rating saves only a→X.
        serializer.save(current.copy(lstRatings = if (rating == null) others else others + Rating(contentId, rating)), FILE_NAME)
    }

    override fun getAffinity(contentId: String): Double? =
        stored.lstRecommendations.firstOrNull { it.contentId == contentId }?.score?.toDouble()

    override fun setBaseUrl(baseUrl: String?) {
        apiClient.setBaseUrl(baseUrl)
    }

    private companion object {
        const val FILE_NAME = "personal-recommendations.dat"
    }
}
