package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.ElementsLink

/**
 * A strip component as its presenter sees it: up to itemCount cells read from link.
 */
data class StripModel(
    val itemCount: Int?,
    val componentId: String,
    val link: ElementsLink
)
