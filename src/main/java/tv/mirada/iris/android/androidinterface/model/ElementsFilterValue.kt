/*
 * Holds one selectable filter value.
 */
package tv.mirada.iris.android.androidinterface.model

data class ElementsFilterValue(val id: String?,
                               val name: String?,
                               val text: String?) {

    /**
     * Renders only text, or an empty string when text is null.
     */
    override fun toString(): String {
        return text ?: ""
    }

    companion object
}
