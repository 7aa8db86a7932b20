/*
 * Holds an immutable record of one download: its id, status, optional error text, start time and
 * optional end time, quality, percent, source URL, and the content and product it belongs to.
 */
package tv.mirada.iris.android.shared.brireria.wrapper

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DownloadQuality
import tv.mirada.iris.android.androidinterface.model.Product

data class DownloadEventInfo(
    @JvmField val id: String,
    @JvmField val status: DownloadStatus,
    @JvmField val error: String?,
    @JvmField val start: Date,
    @JvmField val end: Date?,
    @JvmField val quality: DownloadQuality,
    @JvmField val percent: Int,
    @JvmField val url: String,
    @JvmField val content: Content,
    @JvmField val product: Product

) {
    enum class DownloadStatus {
        ERROR, STARTED, COMPLETED, CANCELLED
    }
}
