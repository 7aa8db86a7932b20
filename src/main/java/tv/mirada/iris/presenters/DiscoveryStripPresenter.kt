/*
 * Presents a strip that fetches discovery content into the data model before showing its
 * configured view, or shows the view straight away when the view is disabled. Both overrides are
 * final, and the constructor is protected, so only subclasses create instances.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.NetflixCell
import tv.mirada.iris.presenters.model.StripModel

open class DiscoveryStripPresenter protected constructor() : SimpleStripPresenter<DiscoveryStripContract.View>(
    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false
), DiscoveryStripContract.Presenter {
    final override fun loadStrip(data: StripModel) {
        // The `!!` throws NullPointerException when no view is attached.
        val isEnabled = view?.isEnabled()!!
        if (!isEnabled) {
            showViewFromData(data.config.viewConfig)
            return
        }
        // Success and error run the same display step, so the view appears whether or not the
        // fetch worked.
        val success = { showViewFromData(data.config.viewConfig) }
        val error = { showViewFromData(data.config.viewConfig) }
        dataProvider.getDiscoveryContent({ dataModel = it }, success, error)
    }

    final override fun selectElement(
        prepareToExit: Boolean,
        actionIndex: Int,
        selectAction: ElementsSelectAction,
        playerReady: Boolean,
        playerWarmReady: Boolean
    ) {
        // Nothing happens when there is no data model or the index is out of range. A matching
        // element must be a NetflixCell, or the cast throws.
        dataModel?.let { data ->
            data.elements?.getOrNull(actionIndex)?.let { node ->
                val element = node.element as NetflixCell
                // Selecting an existing cell is not supported by this presenter
                throw NullPointerException()
            }
        }
    }
}
