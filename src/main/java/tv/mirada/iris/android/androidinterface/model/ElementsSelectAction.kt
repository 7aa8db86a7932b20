package tv.mirada.iris.android.androidinterface.model

/**
 * What selecting a cell or a menu section does. The first twelve properties are those the stored
 * form keeps; title, openInApp, destination, data and packageName are optional extras.
 */
data class ElementsSelectAction(
        val type: Type,
        val context: ElementsContext?,
        val url: String?,
        val appReference: String?,
        val appFriendlyName: String?,
        val channelId: String?,
        val pageId: String?,
        val personalised: Boolean?,
        val requestMethod: HttpRequestMethod?,
        val params: Map<*, *>?,
        val packageId: String?,
        val operatorPackageId: String?,
        val title: String? = null,
        val openInApp: Boolean? = null,
        val destination: String? = null,
        val data: String? = null,
        val packageName: String? = null
) {

    /**
     * An action with only a type, a destination (value) and an external app's package name
     * (bundleId); everything else is null.
     */
    constructor(type: Type, value: String? = null, bundleId: String? = null) : this(
            type, null, null, null, null, null, null, null, null, null, null, null,
            destination = value, packageName = bundleId)

    /**
     * The order matters: SelectActionPresenter dispatches on the ordinal. The RESERVED entries
     * only hold their places.
     */
    enum class Type {
        WEB,
        VOD,
        SERVICE,
        RESERVED_3,
        APP,
        EXT_APP,
        CONTENT,
        GUIDE,
        OTHER_SOURCES_CW,
        RESERVED_9,
        SUBSCRIPTION,
        URL,
        PAGE,
        RESERVED_13,
        RESERVED_14,
        LTVEVENT
    }
}
