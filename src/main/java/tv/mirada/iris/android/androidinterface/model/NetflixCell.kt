/*
 * Builds a cell whose select action always opens an external app by a fixed bundle id. It forwards
 * type, id, locator, badge count, size and date to ElementsCell and leaves the remaining
 * parameters null or false.
 */
package tv.mirada.iris.android.androidinterface.model

import java.util.Date

class NetflixCell(
        override val type: ElementsCell.Type,
        locator: URLImageLocator?,
        id: Int,
        text: String?,
        deepLink: String,
        size: ElementsSize?,
        badgeCount: Int?,
        date: Date?
        ) : ElementsCell(
        type, id, locator, null, null, null, null, null, null, null, badgeCount, false, size,
        null, null, null, null, null, null, null,
        ElementsSelectAction(ElementsSelectAction.Type.EXT_APP, bundleId = "com.netflix.ninja"),
        null, null, null,
        eventDate = date) {

    /**
     * Text, deep link and badge count are overridden with the constructor values; hasDetails is
     * always true.
     */
    override val text: String? = text
    override val deepLink: String = deepLink
    override val badgeCount: Int? = badgeCount
    val hasDetails: Boolean = true

    companion object
}
