/*
 * Immutable banner settings for ElementsCell.banner. Equality covers all ten values, and only
 * autoRun, autoRunTime and fullscreen cannot be null.
 */
package tv.mirada.iris.android.androidinterface.model

data class ElementsBanner(
        val bannerType: BannerType?,
        val bannerVideo: ElementsBannerVideo?,
        val bannerVideoLive: ElementsBannerVideo?,
        val bannerDuration: Int?,
        val autoRun: Boolean,
        val autoRunTime: Int,
        val analyticsRef: String?,
        val externalRef: String?,
        val logoImgLocator: URLImageLocator?,
        val fullscreen: Boolean
)
