/*
 * Value type pairing an integer ordinal with a label string.
 */
package tv.mirada.iris.android.androidinterface.model

data class ParentalRating(val ordinal: Int, val label: String)
