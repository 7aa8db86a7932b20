package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.ElementsLink

/**
 * An ads component to load: its id, its ad space and the link its banners come from.
 */
data class AdsModel(
    val componentId: String,
    val idAdSpace: String?,
    val link: ElementsLink?
)
