/*
 * Holds an optional language and title pair, both defaulting to null.
 */
package tv.mirada.iris.android.androidinterface.model

data class ElementsDisplay(
        val language: String? = null,
        val title: String? = null
)
