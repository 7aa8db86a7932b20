package tv.mirada.iris.domain

/**
 * Reports the ad banners that a page shows and that the user clicks, by their reference.
 */
interface TvAdsAnalyticsUseCase {
    fun trackBannerClicked(ref: String)
    fun trackBannerShown(ref: String)
}
