/*
 * Shows subscription icons in two rows of an inflated layout, six at most between them.
 * displaySubscriptions clears both rows and fills them through addSubscriptionIcon. It then shows
 * or hides the rows, check icon and separator from the resulting child counts, and picks the
 * header plural from the input sizes. Each icon takes its size and spacing from dp values computed
 * once per view.
 */
package tv.mirada.iris.uiframework.screen.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.isVisible

import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.databinding.ExtendedInfoSubscriptionsViewBinding
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.setVisible

class ExtendedInfoSubscriptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    @JvmField
    val binding: ExtendedInfoSubscriptionsViewBinding

    @JvmField
    val itemSpacing = dpToPx(4, resources)

    @JvmField
    val iconSize = dpToPx(30, resources)

    init {
        // Inflated without attaching, so the returned view is the layout's own root, which is
        // added here and then given to bind.
        val view = LayoutInflater.from(context).inflate(R.layout.extended_info_subscriptions_view, this, false)
        view.let(::addView)
        binding = ExtendedInfoSubscriptionsViewBinding.bind(view)
    }

    fun addSubscriptionIcon(
        layout: LinearLayout,
        locator: ImageLocator
    ) {
        ImageView(context).apply {
            val layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                // The first icon in a row has no left margin and each later one gets itemSpacing,
                // so gaps sit only between icons.
                setMargins(
                    if (layout.childCount == 0) {
                        0
                    } else {
                        itemSpacing
                    }, 0, 0, 0
                )
            }

            adjustViewBounds = true
            layout.addView(this, layoutParams)
            ImageDownloader.with(context)
                .apply { this.locator = locator; placeholderRes = R.drawable.icon_default_add_on }
                .display(this)
        }
    }

    /**
     * Shows the subscribed and non-subscribed subscription icons, six at most in all.
     *
     * @param subscribedChannels images of the subscribed subscriptions
     * @param otherChannels images of the non-subscribed subscriptions
     * @param isOnDemandService whether the check icon is shown
     * @see addSubscriptionIcon
     */
    fun displaySubscriptions(
        subscribedChannels: List<ImageLocator>,
        otherChannels: List<ImageLocator>,
        isOnDemandService: Boolean
    ) {
        binding.subscribedLayout.removeAllViews()
        val maxItems = 6
        // The sequence is lazy and takeWhile reads the live child count, so adding stops once six
        // icons are in the row; distinct drops duplicate locators before they count.
        subscribedChannels.asSequence()
            .takeWhile { binding.subscribedLayout.childCount < maxItems }
            .distinct()
            .forEach { itemLocator ->
                addSubscriptionIcon(binding.subscribedLayout, itemLocator)
            }

        binding.nonSubscribedLayout.removeAllViews()
        // The limit counts both rows, so with four subscribed icons at most two are added here; a
        // locator already shown as subscribed can still appear again.
        otherChannels.asSequence()
            .takeWhile { binding.nonSubscribedLayout.childCount + binding.subscribedLayout.childCount < maxItems }
            .distinct().forEach { itemLocator ->
                addSubscriptionIcon(binding.nonSubscribedLayout, itemLocator)
            }
        binding.subscribedLayout.setVisible(binding.subscribedLayout.childCount > 0)
        binding.checkIcon.setVisible(isOnDemandService)
        binding.nonSubscribedLayout.setVisible(binding.nonSubscribedLayout.childCount > 0)
        binding.separatorView.setVisible(
            (binding.subscribedLayout.isVisible || binding.checkIcon.isVisible)
                    && binding.nonSubscribedLayout.isVisible
        )

        // The quantity is the raw size of both lists, duplicates and unshown items included: 5
        // subscribed and 4 others give 9 while six icons appear.
        binding.headerTitle.text = resources.getQuantityText(
            R.plurals.vod_subscriptions_header,
            subscribedChannels.size + otherChannels.size
        )
    }
}
