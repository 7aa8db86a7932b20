/*
 * Bundles lists of ratings and recommendations; equality compares both lists.
 */
package tv.mirada.iris.android.androidinterface.model

data class PersonalRecommendation(
    val lstRatings: List<Rating>,
    val lstRecommendations: List<Recommendation>)
