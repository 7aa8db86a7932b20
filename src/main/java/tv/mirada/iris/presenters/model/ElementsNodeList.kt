package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.ElementsComponentData

/**
 * The nodes of one component, built from its data. A multistrip holds one sub-list per strip in
 * multistrips, each with its own id and nodes.
 */
class ElementsNodeList @JvmOverloads constructor(
    val id: String?,
    val details: ElementsComponentData?,
    var nodes: List<ElementsNode>,
    val title: String?,
    val multistrips: List<ElementsNodeList>? = null
)
