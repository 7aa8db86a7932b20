package tv.mirada.iris.screens.elements.ads

import android.content.Context
import android.graphics.Rect
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.lifecycle.Lifecycle

import tv.mirada.iris.android.androidcomponents.player.MiniPlayerViewHandheldFactory
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidinterface.model.NetflixCell
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.databinding.AdsComponentBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.TvAdsAnalyticsUseCaseImpl
import tv.mirada.iris.domain.VideoBannersConfigurationUseCase
import tv.mirada.iris.presenters.AdsContract
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.model.AdsModel
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.screens.elements.ComponentViewHandheld
import tv.mirada.iris.uiframework.components.ads.AdViewHolder
import tv.mirada.iris.uiframework.components.ads.AdsAdapter
import tv.mirada.iris.uiframework.components.ads.AdsMiniPlayerController
import tv.mirada.iris.uiframework.components.ads.AdsParentalController
import tv.mirada.iris.uiframework.components.ads.AdsState
import tv.mirada.iris.uiframework.components.ads.BannerItem
import tv.mirada.iris.uiframework.components.pagecomponent.AdsComponent
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.utils.dimenToFloatPixels
import tv.mirada.iris.uiframework.utils.dimenToPixels
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.setVisible

/**
 * Component view showing ad banners with a position indicator
 */

internal class AdsComponentHandheld(
    context: Context
) : ComponentViewHandheld(context, null, 0, 0), AdsContract.View, ViewTreeObserver.OnScrollChangedListener {
    /**
     * This must be assigned before resume or any visibility update reads it. Otherwise access
     * throws.
     */
    internal lateinit var pageLifecycle: Lifecycle
    private var presenter: AdsContract.Presenter? = null

    var componentIndex = 0

    //saved state
    var pendingPosition: Int? = null

    //saved state
    var pendingTime: Long? = null

    private val itemMargin = dimenToPixels(8, resources)
    private val itemSpacing = dimenToFloatPixels(8, resources)

    var bannerType = BannerItem.Type.SLIDER

    /** The node of each banner shown, by the banner's index. */
    private var bannerNodes: List<ElementsNode> = emptyList()

    internal val adapter = AdsAdapter(
        playerControllerFactory = {
            fragmentRef?.get()?.activity?.let { activity ->
                AdsMiniPlayerController(
                    MiniPlayerViewHandheldFactory(activity),
                    AdsParentalController(
                        AndroidIrisInterface.parentalControl,
                        UseCaseAssembler.getEpgEventsUseCase()
                    )
                )
            } ?: AdsPlayerControllerHandheld()
        },
        adsTriptychView = {
            binding.bannerTriptychView.scrollToNext()
        },
        videoBannersConfigurationUseCase = VideoBannersConfigurationUseCase(
            AndroidIrisInterface.applicationStatusHandler,
            Assemblers.getNetworkMonitor(),
            AndroidIrisInterface.dynamicConfigurationService!!
        ),
        adsAnalyticsUseCase = TvAdsAnalyticsUseCaseImpl(
            MetrixServiceWrapper.getInstance(),
            AndroidIrisInterface.dynamicConfigurationService!!
        ),
        onEndedCallback = {
            presenter?.onAdsFinished()
            false
        }
    )

    private val binding: AdsComponentBinding

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.ads_component, this, false)
        addView(rootView)
        binding = AdsComponentBinding.bind(rootView)
        binding.bannerTriptychView.onItemChange = {
            binding.adsIndicator.run {
                if (childCount > 0) {
                    getChildAt(selectedIndex)?.isSelected = false
                    // Positions can exceed the number of dots, so they are wrapped with modulo.
                    // The childCount check above avoids dividing by zero when there are no dots,
                    // which happens with zero or one banner.
                    selectedIndex = it % childCount
                    getChildAt(selectedIndex)?.isSelected = true
                }
            }
            updateForLifecycle()
        }
        binding.bannerTriptychView.itemMargins = itemMargin
    }

    private fun setAds(bannersItems: List<BannerItem>) {
        val adsIndicator = binding.adsIndicator
        val bannersNumber = bannersItems.size
        adsIndicator.removeAllViews()
        // Dots are only built for two or more banners. A single banner shows no indicator.
        if (bannersNumber > 1) {
            for (i in 0 until bannersNumber) {
                // The first dot gets no left margin, so the spacing only goes between dots.
                val margin = if (i == 0) 0 else adsIndicator.dotSpacing
                val circleIndicator = View(adsIndicator.context)
                val circleIndicatorParams = LinearLayout.LayoutParams(
                    adsIndicator.dotSize,
                    adsIndicator.dotSize
                ).apply {
                    setMargins(margin, 0, 0, 0)
                }
                circleIndicator.layoutParams = circleIndicatorParams
                circleIndicator.setBackgroundResource(R.drawable.indicator_circle)
                adsIndicator.addView(circleIndicator)
            }
        }

        adapter.items = bannersItems

        // A saved position of 0 is treated like no saved position and falls back to the banner
        // count. For example, with 3 banners and nothing restored, the view starts at position 3,
        // and the indicator then selects 3 % 3 = 0.
        val itemPosition = if (pendingPosition?.takeIf { it > 0 } != null) {
            pendingPosition
        } else {
            bannersItems.size
        } ?: 0
        binding.bannerTriptychView.position = itemPosition
        pendingPosition = null
        binding.adsIndicator.setVisible(bannersItems.isNotEmpty())
    }


    override fun bindComponent(component: Component, savedState: Parcelable?, componentIndex: Int) {
        super.bindComponent(component, savedState, componentIndex)
        this.componentIndex = componentIndex

        // componentScope must already be set here, because the !! throws on null.
        presenter = ElementsAssemblerImpl().createAdsPresenter(
            this,
            LaunchContentHelper.View(context, this),
            componentListener, fragmentRef, componentScope!!
        )

        (savedState as? AdsState)?.apply {
            // Negative values are the "none" markers written by saveState.
            pendingPosition = position.takeIf { it >= 0 }
            pendingTime = time.takeIf { it >= 0 }
        }

        binding.adsIndicator.setVisible(false)

        // This throws if the component is not an AdsComponent.
        val component = component as AdsComponent
        adapter.onPositionSelected = {
            presenter?.onPositionChanged(it)
        }
        adapter.onItemClicked = { index ->
            bannerNodes.getOrNull(index)?.let { presenter?.onBannerClicked(it) }
        }

        binding.bannerTriptychView.adapter = adapter
        presenter?.start(AdsModel(component.id, component.idAdSpace, component.elementsLink))
    }

    override fun onNetflixCell(netflixCell: NetflixCell) {
        //unused
    }

    override fun onNodeListLoaded(nodeList: ElementsNodeList) {
        // Each node is mapped on its own, so that a banner keeps the node it was made from.
        val banners = nodeList.nodes.flatMap { node ->
            dataModelMapper.mapBanners(listOf(node), componentIndex == 0,
                bannerType).map { it to node }
        }
        bannerNodes = banners.map { it.second }
        val newItems = banners.map { it.first }
        setAds(newItems)
    }

    override fun saveState(): Parcelable {
        // Pending values that have not been applied yet take precedence over the live view, so
        // saving twice before a rebind keeps the restored state. -1 stands for "none" and is
        // turned back into null in bindComponent.
        pendingPosition = pendingPosition ?: binding.bannerTriptychView.position
        pendingTime = pendingTime ?: binding.bannerTriptychView.viewHolder?.playbackPosition?.toLong()?.takeIf { it >= 0 }
        return AdsState(pendingPosition ?: -1, pendingTime ?: -1)
    }

    override fun getPresenter(): ElementsPresenter<*>? = presenter

    /**
    Is called when visible to the user
     */
    override fun resume() {
        super.resume()
        updateForLifecycle()
    }

    /**
    Is called when not visible to the user
     */
    override fun pause() {
        super.pause()
        hideAd()
    }

    private fun updateForLifecycle() {
        if (pageLifecycle.currentState >= Lifecycle.State.RESUMED) {
            binding.bannerTriptychView.viewHolder?.let { holder ->
                presenter?.pauseTracking()
                holder.setPlayback(false, pendingTime)
            }
            // The restored playback time is applied only once. After this, the live player
            // position is used.
            pendingTime = null
            updateVisibility()
        } else {
            hideAd()
        }
    }

    override fun release() {
        super.release()
        binding.bannerTriptychView.viewHolder?.clear()
        presenter?.release()
        presenter = null
    }

    private val screenLocation = IntArray(2)
    private val visibleRect = Rect()
    private val verticalScreenPosition: Int
        get() = screenLocation[1]


    fun updateVisibility() {
        // This lets the top edge sit up to this margin above the visible area and still count as
        // fully visible.
        val margin = dimenToPixels(20, resources)
        val componentScope = componentScope ?: return
        val parent = parent as? ViewGroup ?: return

        if (!pageLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            hideAd()
            return
        }

        // If we have no ads, we can return early, no point in animating a change of visibility
        if (adapter.items.isEmpty()) return

        // 1 - We check if the middle of our view is on the visibleRect if that is the case we bind the view
        // this will make sure when we scroll an ad view we bind it when we see the middle of the ad view,
        // this way when there are more than 2 ad views we only attempt to bind the view when we are able to see it in
        // a bigger extent
        getLocationOnScreen(screenLocation)
        // Partial binding is based on the vertical centre, so an ad only binds once at least half
        // of it can be scrolled into view.
        val componentCenter = screenLocation[1] + height / 2
        parent.getGlobalVisibleRect(visibleRect)
        val currentActiveView = activeInstance
        val activeViewPosition = currentActiveView?.verticalScreenPosition ?: visibleRect.top
        val shouldBind = componentCenter in visibleRect.top..visibleRect.bottom
                && hasWindowFocus() && pageLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

        // 2 - We check if the whole view is on the visible rect, if so we also make it the active view,
        //   if this is the case then we will show that view instead of any previous one that was mid way showing.
        //   By the time we have a couple of animating ad views if a view is on middle of the screen and another view is
        //   above it then the one that is up will get the cornrt point since the both active view + this view are in the
        //   visible range, we then check if the active view is between the current plus if the current view is above the
        //   current view, or we are in the last item showing
        val isFullyVisible = screenLocation[1] in visibleRect.top - margin..visibleRect.bottom &&
                (screenLocation[1] + height) in visibleRect.top - margin..visibleRect.bottom
                && hasWindowFocus() && pageLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        // A component that is already active stays active. Otherwise it takes over only when fully
        // visible and either no component is active, the active one has scrolled above the visible
        // top, or the active one sits at or below this one's top.
        val isActiveView = currentActiveView == this || isFullyVisible && (currentActiveView == null
                || (isFullyVisible && activeViewPosition < visibleRect.top)
                || (isFullyVisible && activeViewPosition >= screenLocation[1]))
        if (isActiveView) {
            activeInstance = this
        }

        val isVisible = isFullyVisible && isActiveView
        val holder = binding.bannerTriptychView.viewHolder ?: return
        // The states are SHOWING only when fully visible and active, PARTIAL when the centre is on
        // screen, and HIDDEN otherwise.
        holder.updateVisibility(componentScope, when {
            isVisible -> AdViewHolder.VisibilityState.SHOWING
            shouldBind -> AdViewHolder.VisibilityState.PARTIAL
            else -> AdViewHolder.VisibilityState.HIDDEN
        })
        pendingTime = null
    }

    private fun hideAd() {
        val componentScope = componentScope ?: return
        binding.bannerTriptychView.viewHolder?.updateVisibility(componentScope, AdViewHolder.VisibilityState.HIDDEN)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first keeps a reattached view from registering the same listener twice.
        viewTreeObserver.removeOnScrollChangedListener(this)
        viewTreeObserver.addOnScrollChangedListener(this)
        updateVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The ad is hidden before the listener is dropped, so playback does not continue off
        // screen.
        hideAd()
        viewTreeObserver.removeOnScrollChangedListener(this)
        // A view that is gone is no longer the active one: the next page's banner takes over.
        if (activeInstance == this) activeInstance = null
    }

    override fun onScrollChanged() {
        updateVisibility()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        updateVisibility()
    }

    override fun isResumed(): Boolean {
        return lifecycle.isResumed && presenter != null
    }

    override fun getItemOffsets(outRect: Rect, position: Int) {
        outRect.top = if (position == 0) {
            // On the first focus, non-mobile layouts shift the rect up by the item margin.
            if (isMobile()) 0 else 0 - itemMargin
        } else {
            dimenToPixels(if (isMobile()) 34 else 64, resources)
        }
    }

    companion object {
        /**
         * This is shared by every instance, so at most one ads component on screen is the active
         * one at a time.
         */
        private var activeInstance: AdsComponentHandheld? = null
    }
}
