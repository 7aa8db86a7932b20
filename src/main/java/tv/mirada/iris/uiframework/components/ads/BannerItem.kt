package tv.mirada.iris.uiframework.components.ads

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * One banner of an ads component. durationMillis is how long it stays before the next one;
 * preRunTimeMillis how long before its video starts.
 */
data class BannerItem(
    val image: URLImageLocator?,
    val video: BannerVideoItem?,
    val staticVideo: BannerVideoItem?,
    val title: String?,
    val durationMillis: Int,
    val contentId: Any,
    val batchTransition: Boolean,
    val type: Type,
    val bannerType: BannerType,
    var played: Boolean,
    val preRunTimeMillis: Int,
    val label: String?,
    val logo: URLImageLocator?,
    val description: String?,
    val shortDescription: String?,
    val startTime: Date?,
    val endTime: Date?
) {

    /** How the banners of a component are laid out. */
    enum class Type {
        INLINE,
        SLIDER,
        FULL
    }

    enum class BannerType {
        LAST_CHANNEL,
        MOST_WATCHED,
        EVENT,
        STANDARD
    }
}
