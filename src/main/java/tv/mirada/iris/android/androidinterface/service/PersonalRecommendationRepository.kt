package tv.mirada.iris.android.androidinterface.service

/**
 * The user's own like or dislike per content, and the recommendation score (affinity) per content.
 */
interface PersonalRecommendationRepository {
    /**
     * Null when the user has not rated the content.
     */
    fun getUserRating(contentId: String): UserRating?

    /**
     * A null rating removes the user's rating of the content.
     */
    fun setUserRating(contentId: String, rating: UserRating?)

    /**
     * The recommendation score of the content, or null when it has none.
     */
    fun getAffinity(contentId: String): Double?

    /**
     * Stored by constant name, so renaming a constant breaks reading stored ratings.
     */
    enum class UserRating {
        LIKE, DISLIKE
    }
}
