/*
 * Describes where and how a component loads its content: page, component, url, request method,
 * params and pagination id. Instances are immutable, and withPaginationId produces a copy for
 * another page. equals, hashCode and toString are written out by hand over all ten fields, which
 * gives value semantics like a data class.
 */
package tv.mirada.iris.android.androidinterface.model

class ElementsLink(
        val pageId: String?,
        val componentId: String,
        val population: String?,
        val url: String?,
        val personalised: Boolean?,
        val requestMethod: HttpRequestMethod?,
        val params: Map<*, *>?,
        val paginationId: String?,
        val imageType: Images.Type?,
        val hasOtherSources: Boolean
) {

    /**
     * Shorter form for links without a population, method or image type: those become null and
     * hasOtherSources becomes false.
     */
    constructor(pageId: String?, componentId: String, url: String?, personalised: Boolean?,
                params: HashMap<*, *>?, paginationId: String?) : this(pageId, componentId, null, url,
            personalised, null, params, paginationId, null, false)

    /**
     * Copies every field except paginationId, so the original link stays unchanged and can be
     * reused for later pages.
     */
    fun withPaginationId(paginationId: String?): ElementsLink{
        return ElementsLink(pageId, componentId, population, url, personalised, requestMethod,
                params, paginationId, imageType, hasOtherSources)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact runtime class rather than a type check, so null and any other class
        // return false.
        if (other?.javaClass != ElementsLink::class.java) return false

        other as ElementsLink

        if (pageId != other.pageId) return false
        if (componentId != other.componentId) return false
        if (population != other.population) return false
        if (url != other.url) return false
        if (personalised != other.personalised) return false
        if (requestMethod != other.requestMethod) return false
        if (params != other.params) return false
        if (paginationId != other.paginationId) return false
        if (imageType != other.imageType) return false
        return hasOtherSources == other.hasOtherSources
    }

    /**
     * Combines fields in the same order as equals, using the usual 31 multiplier and 0 for nulls.
     * For example, with pageId null the result starts at 0 and then becomes componentId's hash.
     */
    override fun hashCode(): Int {
        var result = pageId?.hashCode() ?: 0
        result = 31 * result + componentId.hashCode()
        result = 31 * result + (population?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (personalised?.hashCode() ?: 0)
        result = 31 * result + (requestMethod?.hashCode() ?: 0)
        result = 31 * result + (params?.hashCode() ?: 0)
        result = 31 * result + (paginationId?.hashCode() ?: 0)
        result = 31 * result + (imageType?.hashCode() ?: 0)
        result = 31 * result + hasOtherSources.hashCode()
        return result
    }

    override fun toString(): String {
        return "ElementsLink(pageId=$pageId, componentId='$componentId', " +
                "population=$population, url=$url, personalised=$personalised, " +
                "requestMethod=$requestMethod, params=$params, paginationId=$paginationId, " +
                "imageType=$imageType, hasOtherSources=$hasOtherSources)"
    }

    companion object
}
