/*
 * Fills a content details panel with crew and cast text, audio and subtitle language lines, and
 * two lists of where the item can be watched now or later. The view inflates its own layout during
 * construction and then looks up its child views as properties. displayLanguages and
 * displayOtherShowing each fill their views and hide empty sections. Both then call
 * updateEmptyInfoVisibility, which shows the empty-info message when none of the checked views has
 * text. displaySubscriptions keeps the subscriptions that match the store, picks the Watch Now
 * label, and passes the products and subscriptions to displayOtherShowing with no events.
 */
package tv.mirada.iris.uiframework.screen.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import java.util.ArrayList
import java.util.Locale
import kotlin.math.ceil
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.GetElementsRecordingIconUseCase
import tv.mirada.iris.uiframework.domain.InfoEvent
import tv.mirada.iris.uiframework.domain.InfoProduct
import tv.mirada.iris.uiframework.domain.InfoSubscription
import tv.mirada.iris.uiframework.domain.Subscriptions
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import tv.mirada.iris.uiframework.utils.hasText
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isNotMobile
import tv.mirada.iris.uiframework.utils.setVisible
import unnamed.HeaderFocusListener

class ExtendedInfoMoreInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs, 0, 0) {

    /**
     * Optional. While it is null, showing rows are built without a recording status icon.
     */
    var getElementsRecordingIconUseCase: GetElementsRecordingIconUseCase? = null

    init {
        // Property initializers and init blocks run in declaration order, so this inflation must
        // stay above the findViewById properties below, which need these children to exist.
        LayoutInflater.from(context).inflate(R.layout.extended_info_more_info_layout, this, true)
    }

    /**
     * Joins language names with a comma on mobile and puts one name per line otherwise.
     */
    val separator = if (isMobile()) ", " else "\n"

    init {
        findViewById<TextView>(R.id.moreInfoHeaderTextView).onFocusChangeListener = HeaderFocusListener(this, 8)
    }

    val presenterTitle = findViewById<TextView>(R.id.presenterTitle)
    val presenterTextView = findViewById<TextView>(R.id.presenterTextView)
    val creatorTitle = findViewById<TextView>(R.id.creatorTitle)
    val creatorsTextView = findViewById<TextView>(R.id.creatorsTextView)
    val directorTitle = findViewById<TextView>(R.id.directorTitle)
    val directorsTextView = findViewById<TextView>(R.id.directorsTextView)
    val writersTitle = findViewById<TextView>(R.id.writersTitle)
    val writersTextView = findViewById<TextView>(R.id.writersTextView)
    val producerTitle = findViewById<TextView>(R.id.producerTitle)
    val producersTextView = findViewById<TextView>(R.id.producersTextView)
    val actorsTitle = findViewById<TextView>(R.id.actorsTitle)
    val actorsTextView = findViewById<TextView>(R.id.actorsTextView)
    private val audiosTitle = findViewById<TextView>(R.id.audiosTitle)
    private val audioLanguagesTextView = findViewById<TextView>(R.id.audioLanguagesTextView)
    private val subtitleTitle = findViewById<TextView>(R.id.subtitleTitle)
    private val subtitleLanguagesTextView = findViewById<TextView>(R.id.subtitleLanguagesTextView)
    val watchNowTitle = findViewById<TextView>(R.id.watchNowTitle)
    private val otherShowingTitle = findViewById<TextView>(R.id.otherShowingTitle)
    val watchNowList = findViewById<LinearLayout>(R.id.watchNowList)
    private val futureShowingList = findViewById<LinearLayout>(R.id.futureShowingList)
    private val andMoreTextView = findViewById<TextView>(R.id.andMoreTextView)
    private val emptyInfoTextView = findViewById<TextView>(R.id.emptyInfoTextView)
    private val directorWritersLayout = findViewById<View>(R.id.directorWritersLayout)
    private val actorsLayout = findViewById<View>(R.id.actorsLayout)
    /**
     * Declared nullable and only used through safe calls, so a layout without this container still
     * works.
     */
    private val audioSubtitlesLayout: View? = findViewById(R.id.audioSubtitlesLayout)
    /** The dividers under the crew and the cast lists, in layouts that have them. */
    val crewDivider: View? = findViewById(R.id.crewDivider)
    val actorsDivider: View? = findViewById(R.id.actorsDivider)

    /**
     * On non-mobile devices, MAX_ITEMS is split among the lists that are non-null and non-empty,
     * rounding up. Two such lists give ceil(10 / 2) = 5 each, and three give ceil(10 / 3) = 4
     * each, so the combined total can exceed 10. On mobile, or when every list is null or empty,
     * each list may show 10.
     */
    fun calculateItemLimit(vararg lists: List<*>?): Int {
        return if (isNotMobile()) {
            val count = lists.count { it != null && it.isNotEmpty() }
            if (count > 0) {
                ceil(MAX_ITEMS.toFloat() / count).toInt()
            } else {
                MAX_ITEMS
            }
        } else {
            MAX_ITEMS
        }
    }

    fun displayLanguages(delivery: ContentDelivery?, locale: Locale) {
        // Audio and subtitle lists share one limit, computed from both lists together.
        val itemLimit = calculateItemLimit(delivery?.audioLanguages, delivery?.subtitleLanguages)
        val displayAudioLanguages = delivery?.audioLanguages?.take(itemLimit)
        audioLanguagesTextView.text = displayAudioLanguages?.joinToString(separator) { language ->
            formatLanguageName(language, locale)
        }
        // A null delivery or language list leaves the text null, which hides the line and its
        // title.
        audioLanguagesTextView.setVisible(!audioLanguagesTextView.text.isNullOrBlank())
        audiosTitle.setVisible(audioLanguagesTextView.isVisible)
        // This uses the subtitle view's visibility from the previous call; the same check runs
        // again below once subtitles are updated.
        audioSubtitlesLayout?.setVisible(audioLanguagesTextView.isVisible || subtitleLanguagesTextView.isVisible)

        val displaySubtitleLanguages = delivery?.subtitleLanguages?.take(itemLimit)

        subtitleLanguagesTextView.text = displaySubtitleLanguages?.joinToString(separator) { language ->
            formatLanguageName(language, locale)
        }

        subtitleLanguagesTextView.setVisible(!subtitleLanguagesTextView.text.isNullOrBlank())
        subtitleTitle.setVisible(subtitleLanguagesTextView.isVisible)
        audioSubtitlesLayout?.setVisible(audioLanguagesTextView.isVisible || subtitleLanguagesTextView.isVisible)

        updateEmptyInfoVisibility()
    }

    /**
     * Uses INVISIBLE rather than GONE, so the message keeps its layout space when hidden. Only the
     * views listed here are checked; presenter, creator and producer text do not affect the
     * message.
     */
    fun updateEmptyInfoVisibility() {
        emptyInfoTextView.visibility = if (directorsTextView.hasText() ||
                actorsTextView.hasText() ||
                writersTextView.hasText() ||
                audioLanguagesTextView.hasText() ||
                subtitleLanguagesTextView.hasText() ||
                watchNowList.hasText() ||
                futureShowingList.hasText()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The row is inflated without being attached, so the caller must add it to parent. line1 is
     * null when no subtitle provider is given, and line2 shows the channel name.
     */
    fun createShowingItemView(
        parent: LinearLayout,
        infoEvent: InfoEvent,
        channelSubtitleProvider: ((Event, Context) -> String?)? = null
    ): View {
        val view = LayoutInflater.from(context).inflate(R.layout.extended_info_other_showing_item, parent, false).apply {
            findViewById<TextView>(com.google.android.exoplayer2.ui.R.id.line1).text = channelSubtitleProvider?.invoke(infoEvent.event, context)
            findViewById<TextView>(R.id.line2).text = infoEvent.channel?.name
        }

        // An icon needs both the use case and a current device. The linked series recording is
        // looked up whenever the event has a seriesId, but the event's own recordingEntity wins
        // when it is present.
        getElementsRecordingIconUseCase?.let { useCase ->
            val device = useCase.deviceRepository.getCurrentDevice()

            val iconResId = device?.let { currentDevice ->
                val recordingEntity = infoEvent.event.seriesId?.let { useCase.recordingRepository.findLinkedRecordingParent(it, currentDevice.id) }
                (infoEvent.recordingEntity ?: recordingEntity)?.let { recording ->
                    useCase.getRecordingIcon(recording)
                }
            }

            iconResId?.let {
                val statusImage = view.findViewById<ImageView>(R.id.recordingStatus).apply {
                    setImageDrawable(ContextCompat.getDrawable(context, it))
                    setVisible(true)
                }

                // Only Animatable drawables are started; static drawables are simply shown.
                val animDrawable = statusImage.drawable as? Animatable
                animDrawable?.start()
            }
        }

        return view
    }

    /**
     * Clears both lists, then fills watchNowList up to 4 rows in priority order. The order is live
     * or about-to-start events, then subscriptions matching the store, then VOD products, then
     * past events that have a recording. After that, future events go into futureShowingList until
     * both lists together hold 4 rows.
     */
    fun displayOtherShowing(futureContents: List<InfoEvent>, vodContents: List<InfoProduct>, subscriptions: List<InfoSubscription>, channelSubtitleProvider: ((Event, Context) -> String?)? = null) {
        watchNowList.removeAllViews()
        futureShowingList.removeAllViews()

        // The sequence is lazy, so takeWhile reads childCount as the loop below adds rows; the
        // sequence stops once the list reaches 4. Events without a channel name are skipped.
        val watchNowEvents = futureContents.asSequence()
            .filter { it.state == InfoEvent.State.ABOUT_TO_START || it.state == InfoEvent.State.LIVE }
            .filter { !it.event?.channel?.name.isNullOrBlank() }
            .takeWhile { watchNowList.childCount < 4 }

        for (event in watchNowEvents) {
            watchNowList.addView(createShowingItemView(watchNowList, event, channelSubtitleProvider))
        }

        // Subscriptions can be displayed on Watch Now as well
        subscriptions.asSequence()
            .filter { it.storeId == null || it.storeId == (AndroidIrisInterface.purchaseService as PurchaseRepository).getStoreId() }
            .takeWhile { watchNowList.childCount < 4 }
            .forEach { subscription ->
                val view = LayoutInflater.from(context).inflate(R.layout.extended_info_other_showing_item, watchNowList, false).apply {
                    // Subscription rows show the title on both lines.
                    findViewById<TextView>(com.google.android.exoplayer2.ui.R.id.line1).text = subscription.title
                    findViewById<TextView>(R.id.line2).text = subscription.title
                }
                watchNowList.addView(view)
            }

        // Once the list is full, the loop keeps going over the products but adds nothing more.
        for (content in vodContents) {
            if (watchNowList.childCount < 4) {
                val view = LayoutInflater.from(context).inflate(R.layout.extended_info_other_showing_item, watchNowList, false).apply {
                    // A product with a price above zero is treated as a rental; any other product
                    // gets the free label.
                    val rental = content.product.takeIf { it.getPrice() > 0 }
                    val description = if (rental == null) {
                        context.getString(R.string.vod_free_product)
                    } else {
                        val rentalPeriod = rental.rentalPeriod
                        // available selects the HD label, and anything else gets the SD label.
                        val prependText = if (content.product.available) {
                            // prepend HD
                            context.getString(R.string.label_hd)
                        } else {
                            // prepend SD
                            context.getString(R.string.label_sd)
                        }

                        // With a rental period, the label and period are formatted through the
                        // rented-period string. The formatted price is then appended after a
                        // space, giving text of the form "<label+period> <price>".
                        val extraText = rentalPeriod?.let { period ->
                            val extraText = context.getString(R.string.label_rented_product_period, prependText, period)
                            extraText ?: prependText
                        } ?: prependText

                        "$extraText ${CoreDeliveryHelper.formatPrice(rental.getPrice(), context)}"
                    }

                    findViewById<TextView>(com.google.android.exoplayer2.ui.R.id.line1).text = description
                    findViewById<TextView>(R.id.line2).text = context.getString(R.string.delivery_on_demand)
                }
                watchNowList.addView(view)
            }
        }

        val pastEventWithRecording = futureContents.asSequence()
            .filter { it.state == InfoEvent.State.PAST && it.recordingEntity != null }
            .filter { !it.event?.channel?.name.isNullOrBlank() }
            .takeWhile { watchNowList.childCount < 4 }

        for (event in pastEventWithRecording) {
            watchNowList.addView(createShowingItemView(watchNowList, event, channelSubtitleProvider))
        }

        // The cap is shared with watchNowList. For example, if watchNowList already has 3 rows,
        // only 1 future event is added.
        futureContents.asSequence()
            .filter { it.state == InfoEvent.State.FUTURE }
            .filter { !it.event?.channel?.name.isNullOrBlank() }
            .takeWhile { watchNowList.childCount + futureShowingList.childCount < 4 }
            .forEach { event ->
                futureShowingList.addView(createShowingItemView(futureShowingList, event, channelSubtitleProvider))
            }

        // Counts the raw inputs, not the rows shown. For example, 3 events, 1 product and 1
        // subscription give 5 > 4, so the label shows even if some inputs were filtered out.
        andMoreTextView.setVisible(vodContents.size + futureContents.size + subscriptions.size > 4)

        // Each list and its title are hidden when the list has no rows.
        watchNowList.setVisible(watchNowList.childCount > 0)
        watchNowTitle.setVisible(watchNowList.childCount > 0)
        futureShowingList.setVisible(futureShowingList.childCount > 0)
        otherShowingTitle.setVisible(futureShowingList.childCount > 0)

        updateEmptyInfoVisibility()
    }

    /**
     * Subscribed items are added first, then non-subscribed ones. An item is kept when its storeId
     * is null or equals the purchase service's store id, which assumes purchaseService is a
     * PurchaseRepository.
     */
    fun displaySubscriptions(products: ArrayList<InfoProduct>, subscriptions: Subscriptions) {
        val storeSubscriptions = ArrayList<InfoSubscription>()
        subscriptions.subscribedList.asSequence()
            .filter { it.storeId == null || it.storeId == (AndroidIrisInterface.purchaseService as PurchaseRepository).getStoreId() }
            .forEach { subscription ->
                storeSubscriptions.add(subscription)
            }

        subscriptions.nonSubscribedList.asSequence()
            .filter { it.storeId == null || it.storeId == (AndroidIrisInterface.purchaseService as PurchaseRepository).getStoreId() }
            .forEach { subscription ->
                storeSubscriptions.add(subscription)
            }

        if (storeSubscriptions.isEmpty()) {
            // With no subscriptions for this store, the title comes from the plural resource,
            // chosen by the number of products.
            watchNowTitle.text = resources.getQuantityText(R.plurals.vod_product_versions, products.size)
        } else {
            watchNowTitle.setText(R.string.extended_info_watch_now_label)
        }

        // An empty event list means only subscriptions and products can fill Watch Now, and
        // futureShowingList stays empty.
        displayOtherShowing(emptyList(), products, storeSubscriptions)
    }

    private fun formatLanguageName(language: String, locale: Locale): String {
        // "QAA", matched case-insensitively, maps to a fixed string resource. Any other code is
        // shown as its display name in the given locale with the first character uppercased, so
        // "en" with an English locale gives "English".
        return if (language.equals("QAA", true)) {
            context.getString(R.string.language_vo)
        } else {
            Locale(language).getDisplayLanguage(locale).replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
    }

    companion object {
        /**
         * Budget for the language lines, divided by calculateItemLimit on non-mobile devices.
         */
        private const val MAX_ITEMS = 10
        const val NO_OFFSET = 0
    }
}
