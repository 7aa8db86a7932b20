package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsComponentData

/**
 * What one other source (an application's continue-watching row, for example) gives a strip:
 * the source's name and its data.
 */
data class OtherSourcesComponentData(
    val name: String?,
    val content: ElementsComponentData
)
