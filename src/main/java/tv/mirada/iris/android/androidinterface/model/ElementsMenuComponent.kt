package tv.mirada.iris.android.androidinterface.model

data class ElementsMenuComponent(
        override val id: String,
        val type: Type,
        val analyticsRef: String?,
        val loadInfo: ElementsLink?
) : ElementsComponent {

    /**
     * The link to the menu's sections and items, the same value as loadInfo.
     */
    val link: ElementsLink?
        get() = loadInfo

    enum class Type(val id: Int) {
        NONE(0),
        MATRIX(1),
        STRIP(2),
        MINIMAL(3),
        TABS(4),
        SIDEBAR(5)
    }
}
