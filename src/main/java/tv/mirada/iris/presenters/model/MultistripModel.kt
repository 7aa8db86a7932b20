package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.ElementsLink

/**
 * A multistrip component as its presenter sees it: the strips that link returns.
 */
data class MultistripModel(
    val pageId: String?,
    val componentId: String,
    val link: ElementsLink
)
