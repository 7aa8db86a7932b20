package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.ElementsFilter

/**
 * A tab bar component as its presenter sees it.
 */
data class TabBarModel(
    val id: String,
    val tabCount: Int,
    val filters: List<ElementsFilter>
)
