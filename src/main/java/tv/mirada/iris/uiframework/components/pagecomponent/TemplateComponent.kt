package tv.mirada.iris.uiframework.components.pagecomponent

/**
 * A grid of cells laid out by the template that its link returns.
 */
data class TemplateComponent(
    override val id: String,
    override val pageId: String?,
    val title: String?,
    val link: Any?,
    val displayCondition: String?,
    val instanceId: String? = null
) : Component
