/*
 * Describes a template component of an Elements page, with its link, title and optional display
 * condition.
 */
package tv.mirada.iris.android.androidinterface.model

data class ElementsTemplateComponent(
        override val id: String,
        val imageType: Images.Type,
        val loadInfo: ElementsLink?,
        val title: String?,
        val linkPosition: LinkPosition?,
        val displayCondition: String?
) : ElementsComponent
