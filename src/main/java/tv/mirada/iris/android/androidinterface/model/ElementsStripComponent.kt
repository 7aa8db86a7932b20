/*
 * Describes a strip component of an Elements page: its link, title, node count, other sources and
 * optional display condition; otherSources is never null.
 */
package tv.mirada.iris.android.androidinterface.model

data class ElementsStripComponent(
        override val id: String,
        val analyticsRef: String?,
        val imageType: Images.Type,
        val linkPosition: LinkPosition?,
        val loadInfo: ElementsLink?,
        val title: String?,
        val nodesCount: Int,
        val query: String?,
        val otherSources: List<ElementsOtherSource>,
        val displayCondition: String?
) : ElementsComponent
