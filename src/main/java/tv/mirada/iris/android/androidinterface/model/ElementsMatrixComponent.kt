/*
 * Describes a matrix component: its id, analytics reference, image type, load link, title, node
 * totals, filters, query and other sources. Value equality is written out by hand: equals compares
 * all eleven fields, hashCode mixes the same fields, and toString lists them. Because loadInfo is
 * compared through ElementsLink.equals, two components whose links differ only in paginationId are
 * unequal.
 */
package tv.mirada.iris.android.androidinterface.model

class ElementsMatrixComponent(
        override val id: String,
        val analyticsRef: String?,
        val imageType: Images.Type,
        val linkPosition: LinkPosition?,
        val loadInfo: ElementsLink?,
        val title: String?,
        val nodesCount: Int,
        val nodesPerPage: Int,
        val filters: List<ElementsFilter>?,
        val query: String?,
        val otherSources: List<*>
) : ElementsComponent{

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is a type check by is, but the class is final by default, so it matches only
        // ElementsMatrixComponent instances.
        if (other !is ElementsMatrixComponent) return false

        if (id != other.id) return false
        if (analyticsRef != other.analyticsRef) return false
        if (imageType != other.imageType) return false
        if (linkPosition != other.linkPosition) return false
        if (loadInfo != other.loadInfo) return false
        if (title != other.title) return false
        if (nodesCount != other.nodesCount) return false
        if (nodesPerPage != other.nodesPerPage) return false
        if (filters != other.filters) return false
        if (query != other.query) return false
        if (otherSources != other.otherSources) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (analyticsRef?.hashCode() ?: 0)
        result = 31 * result + imageType.hashCode()
        result = 31 * result + (linkPosition?.hashCode() ?: 0)
        result = 31 * result + (loadInfo?.hashCode() ?: 0)
        // title is nullable, and Kotlin's Any?.hashCode() extension returns 0 for null, matching
        // the ?: 0 used for the other fields.
        result = 31 * result + title.hashCode()
        // Int counts are added directly: a running result r with nodesCount 20 becomes 31*r + 20.
        result = 31 * result + nodesCount
        result = 31 * result + nodesPerPage
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + otherSources.hashCode()
        return result
    }

    override fun toString(): String {
        return "ElementsMatrixComponent(id=$id, " +
                "analyticsRef=$analyticsRef, " +
                "imageType=$imageType, " +
                "linkPosition=$linkPosition, " +
                "loadInfo=$loadInfo, " +
                "title=$title, " +
                "nodesCount=$nodesCount, " +
                "nodesPerPage=$nodesPerPage, " +
                "filters=$filters, " +
                "query=$query, " +
                "otherSources=$otherSources)"
    }
}
