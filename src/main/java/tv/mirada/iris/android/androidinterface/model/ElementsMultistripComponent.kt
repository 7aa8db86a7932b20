/*
 * Describes a multistrip component of an Elements page: its own id, titles, image type, link and
 * position, plus the list content the server sends, kept in a nested and partly untyped form.
 */
package tv.mirada.iris.android.androidinterface.model

import tv.mirada.iris.android.androidinterface.comms.elements.LoadDto

/**
 * query appears both here and inside content; the two are separate values, and nothing here
 * relates them.
 */
data class ElementsMultistripComponent(
        override val id: String,
        val analyticsRef: String?,
        val content: ListContent?,
        val groupTitle: String?,
        val imageType: Images.Type,
        val linkPosition: LinkPosition?,
        val loadInfo: ElementsLink?,
        val query: String?
) : ElementsComponent {

    /**
     * The list content as the server sends it. components, filters and otherSources are kept
     * raw.
     */
    data class ListContent(
            val display: ElementsDisplay?,
            val analyticRef: ElementsDisplay?,
            val load: LoadDto?,
            val adType: String?,
            val nodesCount: Int?,
            val nodesPerPage: Int?,
            val components: List<Any?>?,
            val filters: List<Any?>?,
            val query: String?,
            val otherSources: List<Any?>?
    )
}
