package tv.mirada.iris.uiframework.components.ads

import android.view.LayoutInflater
import android.view.ViewGroup
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.domain.TvAdsAnalyticsUseCase
import tv.mirada.iris.domain.VideoBannersConfigurationUseCase

/**
 * The banners of an ads component for a [BannerTriptychView]: makes its view holder and binds the
 * banner at a position (positions wrap around the banners). When a banner's time is over the view
 * moves on ([adsTriptychView]); after the last banner [onEndedCallback] is asked first and stops
 * the move when it returns true.
 */
class AdsAdapter(
    private val playerControllerFactory: () -> AdsPlayerController,
    private val adsTriptychView: () -> Unit,
    private val videoBannersConfigurationUseCase: VideoBannersConfigurationUseCase,
    private val adsAnalyticsUseCase: TvAdsAnalyticsUseCase,
    private val onEndedCallback: () -> Boolean
) {

    var items: List<BannerItem> = emptyList()
        set(value) {
            field = value
            onItemsChanged()
        }

    /** Told the banner index each time a banner is shown. */
    var onPositionSelected: (Int) -> Unit = {}

    /** Told the banner index of a tapped banner. */
    var onItemClicked: (Int) -> Unit = {}

    internal var onItemsChanged: () -> Unit = {}

    fun itemIndex(position: Int): Int = if (items.isEmpty()) 0 else Math.floorMod(position, items.size)

    fun createViewHolder(parent: ViewGroup): AdViewHolder =
        AdViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.ads_banner_item, parent, false),
            playerControllerFactory,
            videoBannersConfigurationUseCase,
            adsAnalyticsUseCase,
            ::onBannerEnded
        ) { onItemClicked(it) }

    fun bindViewHolder(holder: AdViewHolder, position: Int) {
        if (items.isEmpty()) return
        val index = itemIndex(position)
        holder.bind(items[index], index)
        onPositionSelected(index)
    }

    private fun onBannerEnded(index: Int) {
        if (index == items.size - 1 && onEndedCallback()) return
        adsTriptychView()
    }
}
