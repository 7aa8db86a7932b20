/*
 * Holds one filter's id, parameter name, default and current selection, and its values.
 */
package tv.mirada.iris.android.androidinterface.model

data class ElementsFilter(val id: String?,
                          val parameterName: String?,
                          val defaultSelectedValueId: String?,
                          var currentSelectedValueId: String?,
                          var filterValues: List<ElementsFilterValue>?,
                          val text: String?) {

    companion object
}
