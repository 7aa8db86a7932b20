/*
 * Pairs a content id with an integer score; equality uses both.
 */
package tv.mirada.iris.android.androidinterface.model

data class Recommendation(
    val contentId: String,
    val score: Int)
