/*
 * Describes the Gson shape of a page reply, which toElementsPage turns into an ElementsPage. The
 * nested ComponentDto holds the fields of every component kind together, and which fields are read
 * depends on its type. A tab bar nests further ComponentDto lists, one per tab, and these go
 * through the same mapping.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.commons.AppDetailsDto
import tv.mirada.iris.android.androidinterface.model.ElementsMultistripComponent

/**
 * An Elements page as the platform sends it. Times are milliseconds since the epoch; any missing
 * key stays null.
 */
class ElementsPageResponseDto : GenericResponseDto() {

    /**
     * A missing id gives an empty page id; the id is also the fallback for a missing name.
     */
    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("version")
    var version: String? = null

    @SerializedName("analyticsRef")
    var analyticsRef: String? = null

    @SerializedName("conditionalFiltering")
    var conditionalFiltering: Boolean? = null

    /**
     * The mapper turns this into a Date, as it does refreshStart.
     */
    @SerializedName("expires")
    var expires: Long? = null

    @SerializedName("refreshStart")
    var refreshStart: Long? = null

    @SerializedName("refreshPeriod")
    var refreshPeriod: Int? = null

    /**
     * A missing list gives a page with no components. Indices also count components that get
     * dropped, e.g. in [unknown, strip without id] the strip gets id "1".
     */
    @SerializedName("components")
    var components: List<ComponentDto>? = null

    /**
     * One component of the page. type names its kind: "menu", "strip", "matrix", "multistrip",
     * "template", "adbanner" or "tabbar". load is the link to the component's nodes.
     */
    data class ComponentDto(
        @SerializedName("type")
        val type: String?,
        @SerializedName("id")
        val id: String?,
        @SerializedName("analyticsRef")
        val analyticsRef: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("imageType")
        val imageType: String?,
        @SerializedName("linkPosition")
        val linkPosition: String?,
        @SerializedName("load")
        val load: LoadDto?,
        @SerializedName("nodesCount")
        val nodesCount: Int?,
        @SerializedName("nodesPerPage")
        val nodesPerPage: Int?,
        @SerializedName("query")
        val query: String?,
        @SerializedName("displayCondition")
        val displayCondition: String?,
        @SerializedName("menuType")
        val menuType: String?,
        @SerializedName("adType")
        val adType: String?,
        @SerializedName("groupTitle")
        val groupTitle: String?,
        @SerializedName("listContent")
        val listContent: ElementsMultistripComponent.ListContent?,
        @SerializedName("filters")
        val filters: List<FilterDto>?,
        @SerializedName("otherSources")
        val otherSources: List<OtherSourceDto>?,
        @SerializedName("titles")
        val titles: List<String>?,
        @SerializedName("tabs")
        val tabs: List<List<ComponentDto>>?
    )

    /**
     * A second source of nodes for a strip or matrix.
     */
    data class OtherSourceDto(
        @SerializedName("id")
        val id: String?,
        @SerializedName("componentId")
        val componentId: String?,
        @SerializedName("count")
        val count: Int?,
        @SerializedName("maxPosition")
        val maxPosition: Int?,
        @SerializedName("appDetails")
        val appDetails: AppDetailsDto?
    )
}
