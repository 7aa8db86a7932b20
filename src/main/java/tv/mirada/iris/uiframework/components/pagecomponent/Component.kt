package tv.mirada.iris.uiframework.components.pagecomponent

/**
 * One component of a page, as DefaultElementsDataModelMapper builds it from the platform's
 * ElementsComponent, bound by a ComponentView.
 */
interface Component {
    val id: String
    val pageId: String?
}
