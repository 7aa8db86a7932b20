/*
 * Builds the TV guide grid screen and acts as the view for two presenters that call back through
 * the EPGContract.View methods. onCreate assembles the use cases, a filters presenter, the main
 * EPGPresenter, the map wrapper and five painters. onViewCreated then sets the grid geometry,
 * installs tap, scroll and draw lambdas that read those painters, styles the painters' paints and
 * icons, and wires the selectors and buttons. The lambdas use the lateinit painters, so onCreate
 * must run before any drawing. onStart registers the signal listeners and schedules a refresh 500
 * ms later, onDestroyView removes those listeners, and onPause and onResume save and restore the
 * grid's scroll state.
 */
package tv.mirada.iris.screens.tvepg.view

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Date
import tv.iris.logger.Logger
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.common.ChannelSearchAdapter
import tv.mirada.iris.android.androidcomponents.common.SelectorView
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener
import tv.mirada.iris.android.androidinterface.comms.EventUtil
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.FakeEvent
import tv.mirada.iris.android.androidinterface.model.TimePeriod
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.delivery.DeliveryOTTModule
import tv.mirada.iris.android.televisa.databinding.FragmentEpgBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.BelongsToBouquetListUseCase
import tv.mirada.iris.domain.GetOTTChannelListUseCase
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.time.TimePeriodUseCase
import tv.mirada.iris.screens.tvepg.EPGContract
import tv.mirada.iris.screens.tvepg.filters.EPGFilterChannelListItem
import tv.mirada.iris.screens.tvepg.filters.EPGFilterTimePeriodItem
import tv.mirada.iris.screens.tvepg.model.EPGChannelViewHolder
import tv.mirada.iris.screens.tvepg.model.EPGEventViewHolder
import tv.mirada.iris.screens.tvepg.model.EPGMapWrapper
import tv.mirada.iris.screens.tvepg.painter.EPGBackgroundPainter
import tv.mirada.iris.screens.tvepg.painter.EPGChannelPainter
import tv.mirada.iris.screens.tvepg.painter.EPGEventPainter
import tv.mirada.iris.screens.tvepg.painter.EPGNowBarPainter
import tv.mirada.iris.screens.tvepg.painter.EPGTimeAxisPainter
import tv.mirada.iris.screens.tvepg.presenter.EPGFiltersPresenter
import tv.mirada.iris.screens.tvepg.presenter.EPGPresenter
import tv.mirada.iris.screens.tvepg.presenter.EPGSignalsUseCase
import tv.mirada.iris.uiframework.GridConfigUseCase
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.RetroGridHelper
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.dpToPxF
import tv.mirada.iris.uiframework.utils.dpToPxInt
import tv.mirada.iris.uiframework.utils.floatDpToPx
import tv.mirada.iris.uiframework.utils.format.FormatterFactory
import tv.mirada.iris.uiframework.utils.isSmallScreen
import tv.mirada.iris.uiframework.utils.runWithPlayer
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.setupSearchView
import tv.mirada.iris.uiframework.utils.spToPx
import tv.mirada.iris.uiframework.utils.storage.ProfileStorageSharedPreferenceImpl
import tv.mirada.iris.uiframework.utils.viewBindingNullable

/**
 * Passes itself as the first two constructor arguments of both presenters and answers their view
 * calls; each UI touch goes through the nullable binding.
 */
class EPGFragment : Fragment(R.layout.fragment_epg), MiradaLifecycle, EPGContract.View {
    /**
     * Every use here reads it with ?., so when no binding is available the view updates become
     * no-ops instead of throwing.
     */
    val binding by viewBindingNullable(FragmentEpgBinding::bind)

    /**
     * Taken from the binding in onViewCreated and null before that, so scroll and display-time
     * queries fall back to their defaults until then.
     */
    var epgView: EPGViewImpl? = null
    var presenter: EPGPresenter? = null
    /**
     * Assigned in onCreate; refreshEPG reads it without a null check, so a refresh before onCreate
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var epgMapWrapper: EPGMapWrapper
    var filtersPresenter: EPGFiltersPresenter? = null

    /**
     * The five painters are created in onCreate, get their paints and drawables in onViewCreated,
     * and are read by the draw lambdas each time a cell is drawn.
     */
    lateinit var channelPainter: EPGChannelPainter
    lateinit var eventPainter: EPGEventPainter
    lateinit var timeAxisPainter: EPGTimeAxisPainter
    lateinit var nowBarPainter: EPGNowBarPainter
    lateinit var backgroundPainter: EPGBackgroundPainter
    /**
     * Created near the end of onViewCreated; onEventTapped and the scroll, pause and destroy paths
     * reach it only through ?., so they do nothing while it is null.
     */
    var shortTitlePopup: EPGShortTitlePopup? = null

    /**
     * Bound to the main looper; in this class it is only cleared, in onDestroyView, which drops
     * any callbacks or messages still queued on it.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Filled in onPause from the grid view and handed back to it in onResume; it is null on the
     * first resume.
     */
    var savedState: EPGViewImpl.EPGViewSavedState? = null

    /**
     * Builds the dependency graph: the filters presenter first, because EPGPresenter takes it as a
     * constructor argument, then the main presenter, the map wrapper and the painters that share
     * that presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val miradaExecutor = Assemblers.miradaExecutor

        val getAllChannelsUseCase = UseCaseAssembler.getAllChannelsUseCase()

        // The !! makes onCreate throw a NullPointerException when the channel service is not
        // available.
        val getOTTChannelListUseCase = GetOTTChannelListUseCase(AndroidIrisInterface.channelService!!)
        val belongsToBouquetListUseCase = BelongsToBouquetListUseCase(AndroidIrisInterface.channelService!!)
        val timePeriodUseCase = TimePeriodUseCase(Assemblers.applicationContext.resources)

        val memoryCachedPreferencesManager = Assemblers.memoryCachedPreferencesManager

        // Assigned to the field before the EPG feature check, so this presenter exists even when
        // the check below throws.
        filtersPresenter = EPGFiltersPresenter(this, this, miradaExecutor, getAllChannelsUseCase,
            getOTTChannelListUseCase, belongsToBouquetListUseCase, timePeriodUseCase, memoryCachedPreferencesManager)

        val miradaExecutor2 = Assemblers.miradaExecutor
        // A lambda rather than a value, so each call reads isAdded at that moment and reports
        // whether the fragment is still attached.
        val viewActiveCheck = { isAdded }
        val epgFiltersMenuPresenter = filtersPresenter!!

        val channelService = AndroidIrisInterface.channelService!!
        val subscriptionsService = AndroidIrisInterface.subscriptionsService
        val recordingService = AndroidIrisInterface.recordingService
        // A null platform, null features or a disabled flag all fail the != true test, and
        // onCreate throws before the main presenter or the painters are created.
        if (AndroidIrisInterface.irisPlatform?.features?.epgEnabled != true) {
            throw IllegalStateException("deactivated service")
        }
        // The recording service is cast to RecordingRepository; the cast throws if the service is
        // not of that type.
        val epgSignalsUseCase = EPGSignalsUseCase(
            channelService,
            subscriptionsService,
            recordingService as RecordingRepository,
            AndroidIrisInterface.eventService
        )

        // Separate instances of the channel and time-period use cases are built for the main
        // presenter instead of reusing the ones handed to the filters presenter.
        val getEpgEventsUseCase = UseCaseAssembler.getEpgEventsUseCase()
        val getAllChannelsUseCase2 = UseCaseAssembler.getAllChannelsUseCase()
        val timePeriodUseCase2 = TimePeriodUseCase(Assemblers.applicationContext.resources)
        val gridConfigUseCase = GridConfigUseCase(UseCaseAssembler.getUserFeaturesUseCase(),
            CapabilityDecisions.getInstance(), AndroidIrisInterface.dynamicConfigurationService)
        val activeProfileUseCase = UseCaseAssembler.activeProfileUseCase()
        val profileStorage = ProfileStorageSharedPreferenceImpl(Assemblers.memoryCachedPreferencesManager)
        val networkMonitor = Assemblers.getNetworkMonitor()

        val epgPresenter = EPGPresenter(
            this, this, miradaExecutor2, viewActiveCheck, epgFiltersMenuPresenter,
            epgSignalsUseCase, getEpgEventsUseCase,
            getAllChannelsUseCase2, timePeriodUseCase2,
            gridConfigUseCase, activeProfileUseCase, profileStorage, networkMonitor
        )
        presenter = epgPresenter

        // The channel and event view holders each take the context and the same presenter;
        // requireContext is valid here because onCreate runs while the fragment is attached.
        epgMapWrapper = EPGMapWrapper(
            epgPresenter,
            EPGChannelViewHolder(requireContext(), presenter!!),
            EPGEventViewHolder(requireContext(), presenter!!)
        )

        // Three painters take the presenter; the time-axis painter later exposes it as
        // epgPresenter to turn minutes into dates.
        channelPainter = EPGChannelPainter(presenter!!)
        eventPainter = EPGEventPainter()
        timeAxisPainter = EPGTimeAxisPainter(presenter!!)
        nowBarPainter = EPGNowBarPainter(presenter!!)
        backgroundPainter = EPGBackgroundPainter()
    }

    /**
     * Configures the grid, installs its callbacks, styles the painters and wires the filter
     * controls; it needs the painters and the map wrapper from onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        epgView = binding?.epgView
        epgView?.run {
            // At 3.65 dp per minute one hour of grid is 219 dp wide; the channel column is 214 dp
            // when the retro grid is usable and the catchup arrow is shown, and 192 dp otherwise.
            channelHeight = 74.dpToPx()
            channelWidth = (if (RetroGridHelper.canUseRetroGrid() &&
                CapabilityDecisions.getInstance().showsCatchupArrow()
            ) 214 else 192).dpToPx()
            minuteWidth = 3.65f.floatDpToPx()
            timeBarHeight = 17.dpToPx()
            channelsPerPage = 1
            // 60 on small screens and 120 otherwise.
            periodTime = if (isSmallScreen()) 60 else 120
            safeAreaLeft = 0f
            scrollAnimDuration = 400L
            safeAreaRight = this@EPGFragment.resources.getDimension(R.dimen.safearea_margin_horizontal)
            offsetRows = 1
            // The grid opens at the presenter's minute value for the current time, or at 0 if
            // there is no presenter.
            startPositionMinutes = presenter?.dateToMin(Date()) ?: 0
            // The handler goes on only when a popup object exists and its dismiss call returns
            // false; a null popup means a tap does nothing.
            onEventTapped = { viewHolder, point ->
                val popup = shortTitlePopup
                // A tap that only closes an open title popup does nothing else
                if (popup != null && !popup.dismiss()) {
                    // A nullable cast: a null holder is skipped, and a holder of another type
                    // throws ClassCastException.
                    val eventHolder = viewHolder as EPGEventViewHolder?
                    if (eventHolder != null) {
                        val event = eventHolder.event
                        if (event != null) {
                            // Both actions are built as lambdas, and only one of them runs, chosen
                            // by the duration check below.
                            val openEvent = { eventSelected(event) }
                            val showTitlePopup = {
                                shortTitlePopup?.let { titlePopup ->
                                    val title = DeliveryHelper.getContentTitle(event.content, this@EPGFragment.context)
                                    val onTitleTapped = { eventSelected(event) }
                                    val existingWindow = titlePopup.popupWindow
                                    if (existingWindow == null) {
                                        val popupContext = titlePopup.context
                                        val popupView = View.inflate(popupContext, R.layout.event_title_popup, null)
                                        // findViewById returns null when the inflated layout has
                                        // no view with this id, and the ?. calls below then skip
                                        // the title setup.
                                        val titleButton = popupView.findViewById<Button>(com.google.android.exoplayer2.ui.R.id.title)
                                        titlePopup.titleView = titleButton
                                        titleButton?.setSingleLine()
                                        titlePopup.titleView?.setBackgroundResource(android.R.color.transparent)
                                        val newWindow = PopupWindow(popupContext)
                                        titlePopup.popupWindow = newWindow
                                        newWindow.contentView = popupView
                                        titlePopup.popupWindow?.animationStyle = R.style.AnimationPopup
                                    } else {
                                        existingWindow.dismiss()
                                    }
                                    // The listener is set again on each show, so the closure plays
                                    // the event that was just tapped and not an older one.
                                    titlePopup.titleView?.setOnClickListener {
                                        titlePopup.dismiss()
                                        onTitleTapped()
                                    }
                                    titlePopup.titleView?.text = title
                                    val anchor = titlePopup.anchorView
                                    if (anchor != null) {
                                        // getLocationInWindow writes the root view's window offset
                                        // into location, and the screen centre used to pick a
                                        // quadrant is that offset plus half the root's size.
                                        val location = IntArray(2)
                                        anchor.rootView.getLocationInWindow(location)
                                        val centerX = anchor.rootView.width / 2 + location[0]
                                        val centerY = anchor.rootView.height / 2 + location[1]
                                        val arrowOffset = 23f.dpToPxInt(anchor.resources)
                                        val popupOffset = 76f.dpToPxInt(anchor.resources)
                                        var popupX = location[0] + point.x
                                        var popupY = location[1] + point.y
                                        // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth
                                        // is the title's natural width, which the right-half
                                        // branches subtract to put the popup left of the tap.
                                        titlePopup.titleView?.measure(0, 0)
                                        // Pick the tooltip background whose arrow points at the tapped spot
                                        if (popupX <= centerX && popupY <= centerY) {
                                            titlePopup.popupWindow!!.setBackgroundDrawable(
                                                ContextCompat.getDrawable(anchor.context, R.drawable.tooltip_flipped_y))
                                            popupX -= arrowOffset
                                        } else if (popupX <= centerX && popupY >= centerY) {
                                            titlePopup.popupWindow!!.setBackgroundDrawable(
                                                ContextCompat.getDrawable(anchor.context, R.drawable.tooltip))
                                            popupX -= arrowOffset
                                            popupY -= popupOffset
                                        } else if (popupX >= centerX && popupY <= centerY) {
                                            titlePopup.popupWindow!!.setBackgroundDrawable(
                                                ContextCompat.getDrawable(anchor.context, R.drawable.tooltip_flipped_xy))
                                            popupX = popupX + arrowOffset - titlePopup.titleView!!.measuredWidth
                                        } else if (popupX >= centerX && popupY >= centerY) {
                                            titlePopup.popupWindow!!.setBackgroundDrawable(
                                                ContextCompat.getDrawable(anchor.context, R.drawable.tooltip_flipped_x))
                                            popupX = popupX + arrowOffset - titlePopup.titleView!!.measuredWidth
                                            popupY -= popupOffset
                                        }
                                        // Gravity 0 is Gravity.NO_GRAVITY, so popupX and popupY
                                        // are used as offsets from the window's top-left corner.
                                        titlePopup.popupWindow!!.showAtLocation(anchor.rootView, 0, popupX, popupY)
                                    }
                                }
                            }
                            // Long events open directly, short ones first show their title
                            when {
                                // The 15-minute limit is the same one drawEvent uses to choose
                                // between the title layout and the short-event icon.
                                eventHolder.durationMinutes > 15 -> openEvent()
                                else -> showTitlePopup()
                            }
                        }
                    }
                }
            }
            // Works only on a non-null EPGChannelViewHolder that has a channel; the tap's x
            // position chooses between the favourite toggle and live tuning.
            onChannelTapped = { viewHolder, point ->
                val channelHolder = viewHolder as EPGChannelViewHolder?
                if (channelHolder != null) {
                    val channel = channelHolder.channel
                    if (channel != null) {
                        val c = channelPainter
                        // Tunes only an OTT channel that is subscribed and has a playable; it
                        // stores the channel id under the default-context preferences and sends a
                        // local broadcast with the LIVE_TV_SCREEN_TAG action, and does nothing for
                        // any other channel.
                        val goLive = {
                            if (DeliveryOTTModule.isOttChannel(channel) &&
                                AndroidIrisInterface.subscriptionsService?.isChannelSubscribed2(channel.id) == true &&
                                channel.playable != null
                            ) {
                                Assemblers.memoryCachedPreferencesManager.putString(
                                    "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT", "channel_id", channel.id)
                                LocalBroadcastManager.getInstance(requireActivity())
                                    .sendBroadcast(Intent("LIVE_TV_SCREEN_TAG"))
                            }
                        }
                        // Reads whether the channel is in the favourites list, stores the opposite
                        // value, and then calls resume on the presenter, the same call onResume
                        // makes.
                        val addRemoveFav = {
                            presenter?.let { epgPresenter ->
                                val favoritesHelper = FavoritesHelper.getInstance()
                                val isFavourite = favoritesHelper.getFavorites().channelIds.contains(channel.id)
                                Logger.info("ux_test", "guide_fav " + (if (isFavourite) "added" else "removed"))
                                favoritesHelper.setFavourite(channel, !isFavourite)
                                epgPresenter.resume()
                            }
                        }
                        // namePaint is left-aligned, so nameLeft and nameLeft + nameWidth bound
                        // the tap zones. A tap that lands between them does nothing.
                        val touchX = point.x
                        // Left of the channel name toggles the favourite, right of it tunes to the channel
                        when {
                            // Example with nameLeft 100 px and nameWidth 200 px: a tap at x 50
                            // toggles the favourite, a tap at x 350 goes live, and a tap at x 150
                            // does nothing. The toggle is skipped when the FAVOURITES_HIDDEN
                            // feature is set, the same flag that stops drawChannel from drawing
                            // the icon.
                            touchX < c.nameLeft -> {
                                if (!UseCaseAssembler.getUserFeaturesUseCase().hasFeature("FAVOURITES_HIDDEN")) {
                                    addRemoveFav()
                                }
                            }
                            touchX > c.nameLeft + c.nameWidth -> {
                                goLive()
                            }
                        }
                    }
                }
            }
            // Dismissing on scroll start keeps the title popup from staying at its old screen
            // position while the cells move under it.
            onScrollStart = {
                shortTitlePopup?.dismiss()
            }
            // The Now, Tonight, period and catchup-arrow state depends on the displayed time, so
            // it is recomputed when a scroll settles.
            onScrollEnd = {
                updateTimeControls()
            }
            // Paints one channel cell: the favourite icon or a background fill, the name, the
            // right separator, the status icon bounds and, if it applies, the catchup arrow, all
            // clipped to the cell.
            drawChannel = drawChannel@{ canvas, rect, viewHolder, _ ->
                val useRetroTint = RetroGridHelper.canUseRetroGrid() &&
                        CapabilityDecisions.getInstance().showsCatchupArrow() &&
                        displayTime.first > 60

                val c = channelPainter
                val channelHolder = viewHolder as EPGChannelViewHolder

                // The save and clip keep the icons and the long names inside this cell; the
                // matching restore is at the end of the lambda.
                canvas.save()
                canvas.clipRect(rect)
                if (!UseCaseAssembler.getUserFeaturesUseCase().hasFeature("FAVOURITES_HIDDEN")) {
                    // If the chosen favourite drawable is null, the lambda returns here and
                    // nothing else of the cell is drawn.
                    val favouriteDrawable: Drawable = (if (channelHolder.isFavourite)
                        c.favouriteOnIcon
                    else
                        c.favouriteOffIcon) ?: return@drawChannel
                    val drawLeft = rect.left + c.favouriteLeft
                    val drawTop = rect.top + c.favouriteTop
                    // The width keeps the drawable's aspect ratio at favouriteHeight: a 60 by 40
                    // intrinsic drawable drawn 20 px tall becomes 30 px wide.
                    favouriteDrawable.setBounds(
                        drawLeft.toInt(), drawTop.toInt(),
                        (drawLeft + favouriteDrawable.intrinsicWidth * (c.favouriteHeight / favouriteDrawable.intrinsicHeight.toFloat())).toInt(),
                        (drawTop + c.favouriteHeight).toInt()
                    )
                    favouriteDrawable.draw(canvas)
                } else {
                    // With favourites hidden, the icon area is replaced by filling the whole cell
                    // with backgroundPaint.
                    canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, c.backgroundPaint)
                }

                val namePaint = c.namePaint
                // The baseline is textHeight / 2 - descent below rect.top + nameTop: with ascent
                // -16, descent 4 and nameHeight 20, textHeight is 40 and the baseline sits 16 px
                // below that point.
                val textHeight = namePaint.fontMetrics.descent - namePaint.fontMetrics.ascent + c.nameHeight
                canvas.drawText(
                    channelHolder.name,
                    rect.left + c.nameLeft,
                    textHeight / 2 - namePaint.fontMetrics.descent + (rect.top + c.nameTop),
                    namePaint
                )
                // A vertical strip separatorWidth wide along the cell's right edge.
                canvas.drawRect(rect.right - c.separatorWidth, rect.top, rect.right, rect.bottom, c.separatorPaint)

                // The primary, secondary and tertiary slots all get the same square: iconSize
                // wide, iconRightMargin in from the right edge and centred vertically, so a 100 px
                // cell with 40 px icons puts each slot from y 30 to y 70 below the cell top.
                var iconBounds = channelHolder.statusIcons.primaryIconBounds
                iconBounds.right = rect.right.toInt() - c.iconRightMargin
                iconBounds.top = ((rect.height() - c.iconSize) / 2 + rect.top).toInt()
                iconBounds.bottom = iconBounds.top + c.iconSize
                iconBounds.left = iconBounds.right - c.iconSize

                iconBounds = channelHolder.statusIcons.secondaryIconBounds
                iconBounds.right = rect.right.toInt() - c.iconRightMargin
                iconBounds.top = ((rect.height() - c.iconSize) / 2 + rect.top).toInt()
                iconBounds.bottom = iconBounds.top + c.iconSize
                iconBounds.left = iconBounds.right - c.iconSize

                iconBounds = channelHolder.statusIcons.tertiaryIconBounds
                iconBounds.right = rect.right.toInt() - c.iconRightMargin
                iconBounds.top = ((rect.height() - c.iconSize) / 2 + rect.top).toInt()
                iconBounds.bottom = iconBounds.top + c.iconSize
                iconBounds.left = iconBounds.right - c.iconSize
                channelHolder.statusIcons.draw(canvas)

                // The arrow's right edge is arrowRightMargin inside the cell, it is arrowHeight
                // tall around the cell's vertical centre, and its width keeps the drawable's
                // aspect ratio.
                if (useRetroTint && channelHolder.hasCatchup) {
                    c.catchupArrowIcon?.let {
                        val drawRight = rect.right - c.arrowRightMargin
                        val midY = rect.centerY()
                        val arrowLeft =
                            (drawRight - it.intrinsicWidth * (c.arrowHeight / it.intrinsicHeight.toFloat())).toInt()
                        it.setBounds(
                            arrowLeft, (midY - c.arrowHeight / 2).toInt(),
                            drawRight.toInt(), (midY + c.arrowHeight / 2).toInt()
                        )
                        it.draw(canvas)
                    }
                }
                canvas.restore()
            }
            // Paints one event cell in cell-local coordinates: the border or focus frame, the
            // title truncated to the free width, and the start-over and recording icons.
            drawEvent = { canvas, rect, viewHolder, _, _, scrollOffset ->

                val p = eventPainter
                val eventHolder = viewHolder as EPGEventViewHolder

                val padding = p.padding
                var horizontalPos = scrollOffset + padding
                val width = rect.width()
                val height = rect.height()

                val event = eventHolder.event
                val isBlocked = AndroidIrisInterface.parentalControl.getCombinedBlockingStatus(
                    event?.content,
                    event
                ).isBlocked

                // Recording status resource id to the preloaded drawable
                val statusIcon: Drawable? = when (eventHolder.recordingStatusIcon) {
                    R.drawable.recording_status_new_icon -> p.newIcon
                    R.drawable.recording_status_protected_icon -> p.protectedIcon
                    R.drawable.recording_status_ongoing_icon -> p.ongoingIcon
                    R.drawable.recording_status_future_icon -> p.futureIcon
                    R.drawable.recording_status_conflict_icon -> p.conflictIcon
                    R.drawable.recording_status_error_icon -> p.errorIcon
                    R.drawable.recording_status_double_ongoing_icon -> p.doubleOngoingIcon
                    R.drawable.recording_status_double_future_icon -> p.doubleFutureIcon
                    R.drawable.recording_status_double_conflict_icon -> p.doubleConflictIcon
                    else -> null
                }
                p.recordingIcon = statusIcon

                canvas.save()
                val borderWidth = p.borderWidth
                canvas.translate(rect.left - borderWidth, rect.top)

                when {
                    eventHolder.isPast -> {
                        canvas.drawRect(p.borderWidth, p.borderWidth, width, height, p.pastBackgroundPaint)
                        canvas.drawRect(0f, 0f, width, p.borderWidth, p.borderPaint)
                        canvas.drawRect(0f, p.borderWidth, p.borderWidth, height, p.borderPaint)
                    }
                    eventHolder.isSelected -> {
                        canvas.drawRect(0f, 0f, width + p.borderWidth, p.borderWidth, p.focusPaint)
                        canvas.drawRect(
                            0f, height, width + borderWidth, borderWidth + height, p.focusPaint)
                        canvas.drawRect(0f, p.borderWidth, p.borderWidth, height, p.focusPaint)
                        canvas.drawRect(width, p.borderWidth, width + p.borderWidth, height, p.focusPaint)
                    }
                    else -> {
                        canvas.drawRect(0f, 0f, width, p.borderWidth, p.borderPaint)
                        canvas.drawRect(0f, p.borderWidth, p.borderWidth, height, p.borderPaint)
                    }
                }

                var contentRightPadding = padding * 2
                if (eventHolder.hasStartOver) {
                    contentRightPadding += p.iconSpacing + p.iconSize
                }
                val contentWidth = (if (eventHolder.recordingStatusIcon != 0)
                    contentRightPadding + (p.iconSpacing + p.iconSize)
                else
                    contentRightPadding) + horizontalPos

                val fullTitle = eventHolder.title
                val characterCount = p.titlePaint.breakText(
                    fullTitle, true, width - contentWidth, null)
                var title: String? = fullTitle
                if (characterCount != fullTitle.length) {
                    // Fewer than 3 fitting characters leave no title at all; otherwise the text is
                    // cut to that count plus "...", so "Noticias" with 5 fitting characters
                    // becomes "Notic...".
                    title = if (characterCount < 3) {
                        null
                    } else {
                        fullTitle.dropLast(fullTitle.length - characterCount) + "..."
                    }
                }
                when {
                    // Events longer than 15 minutes lay out the title and icons in a row; shorter
                    // ones draw only icons stacked in the middle of the cell.
                    eventHolder.durationMinutes > 15 -> {
                        p.dimmedTitlePaint.isFakeBoldText = false
                        // With height 100 and titleHeight 30 the midpoint is 65, so the text
                        // baseline is 65 minus the descent and the icons start at y 50.
                        val iconVerticalMidpoint = (height + p.titleHeight) / 2
                        val iconVertPos = iconVerticalMidpoint - p.titleHeight / 2
                        if (title != null) {
                            when {
                                (!eventHolder.isPast && !isBlocked) -> {
                                    // Past or blocked events use the dimmed paint; others use the
                                    // full-colour title paint.
                                    canvas.drawText(title, horizontalPos, iconVerticalMidpoint - p.titlePaint.fontMetrics.descent, p.titlePaint)
                                }
                                else -> {
                                    canvas.drawText(title, horizontalPos, iconVerticalMidpoint - p.titlePaint.fontMetrics.descent, p.dimmedTitlePaint)
                                }
                            }
                            // The width is measured with titlePaint even when the dimmed paint
                            // drew the text; both are set to the same 20 sp size.
                            horizontalPos += p.titlePaint.measureText(title)
                        }

                        // The icons are drawn only while the reserved width is less than the cell
                        // width; the start-over icon moves the position on by drawIcon's return
                        // value plus iconSpacing, so the recording icon follows it.
                        if (contentWidth < width) {
                            if (eventHolder.hasStartOver) {
                                p.startOverIcon?.let {
                                    horizontalPos += EPGEventPainter.drawIcon(canvas, it, horizontalPos + p.iconSpacing, iconVertPos, p.iconSize) + p.iconSpacing
                                }
                            }
                            p.recordingIcon?.let {
                                EPGEventPainter.drawIcon(canvas, it, horizontalPos + p.iconSpacing, iconVertPos, p.iconSize)
                            }
                        }
                    }
                    else -> {
                        // The start-over drawable's alpha is set again at each draw, so the value
                        // left by the previous cell does not carry over.
                        p.shortEventIcon?.run {
                            when {
                                (!eventHolder.hasStartOver && p.recordingIcon == null) -> {
                                    alpha = if (!isBlocked) 255 else 64
                                    EPGEventPainter.drawCenteredIcon(canvas, this, 0f, rect.width(), rect.height(), p.iconSize)
                                }
                                else -> {
                                    // Example with a 90 px cell: thirdHeight is 30, so the
                                    // short-event icon is centred on y 30 and the second icon on y
                                    // 60. Start-over takes the second slot before a recording
                                    // icon.
                                    val thirdHeight = rect.height() / 3
                                    alpha = if (isBlocked) 64 else 255
                                    val halfIcon = p.iconSize / 2f
                                    EPGEventPainter.drawCenteredIcon(canvas, this, thirdHeight - halfIcon,
                                        rect.width(), p.iconSize / 2f + thirdHeight, p.iconSize)
                                    if (eventHolder.hasStartOver) {
                                        p.startOverIcon?.run {
                                            alpha = if (!isBlocked) 255 else 64
                                            EPGEventPainter.drawCenteredIcon(canvas, this, thirdHeight * 2f - halfIcon,
                                                rect.width(), thirdHeight * 2f + p.iconSize / 2f, p.iconSize)
                                        }
                                    } else {
                                        p.recordingIcon?.run {
                                            alpha = if (!isBlocked) 255 else 64
                                            EPGEventPainter.drawCenteredIcon(canvas, this, thirdHeight * 2f - halfIcon,
                                                rect.width(), thirdHeight * 2f + p.iconSize / 2f, p.iconSize)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                canvas.restore()
            }

            // Paints one time-axis cell: the background, the time label and two ticks, with the
            // label colour chosen by comparing hours.
            drawMinuteMarks = { canvas, rect, minute, _ ->
                val p = timeAxisPainter
                val epgPresenter = p.epgPresenter
                val nowMinute = epgPresenter.dateToMin(epgPresenter.getNow())

                // Hours before the current one use the past-hour paint
                val labelPaint = if (minute / 60 - nowMinute / 60 < 0) p.pastHourPaint else p.hourPaint
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, p.backgroundPaint)
                val date = epgPresenter.minToDate(minute)
                val text = FormatterFactory.getInstance().formatTime(date)
                canvas.drawText(text, rect.left + p.labelLeft,
                    rect.top + labelPaint.fontMetrics.descent - labelPaint.fontMetrics.ascent + 1.dpToPxF(), labelPaint
                )
                canvas.drawRect(
                    rect.left - p.tickWidth,
                    rect.bottom - p.hourTickHeight,
                    rect.left,
                    rect.bottom,
                    p.tickPaint
                )
                canvas.drawRect(
                    rect.centerX() - p.tickWidth,
                    rect.bottom - p.halfHourTickHeight,
                    rect.centerX(),
                    rect.bottom,
                    p.tickPaint
                )
            }
            // The bar is p.width wide, centred on rect.left + offset, and spans the full height of
            // rect.
            drawNowBar = { canvas, rect, offset, _ ->
                val p = nowBarPainter
                val nowBarPos = rect.left + (offset)
                val halfBarWidth = p.width / 2
                canvas.drawRect(nowBarPos - halfBarWidth,
                    rect.top, nowBarPos + halfBarWidth,
                    rect.bottom, p.paint)
            }
            // Draws the header strip, a divider where the channel column ends, then moves the
            // origin into the grid area and draws one row line for every row from from to to, both
            // inclusive.
            drawBackground = { canvas, rect, _, yOffset, from, to ->
                val p = backgroundPainter

                canvas.save()
                canvas.drawRect(
                    rect.left, rect.top,
                    rect.right, rect.top + p.headerHeight,
                    p.headerPaint
                )
                val dividerLeft = rect.left + p.channelColumnWidth
                canvas.drawRect(
                    dividerLeft, rect.top,
                    dividerLeft + p.dividerWidth, rect.top + p.headerHeight,
                    p.dividerPaint
                )
                canvas.translate(rect.left + p.channelColumnWidth, rect.top + p.headerHeight)
                canvas.clipRect(0f, 0f, rect.right, rect.bottom)
                for (row in from..to) {
                    // Each line sits at row * rowHeight minus the vertical scroll: with rowHeight
                    // 100 and yOffset 250, row 3 is drawn at y 50.
                    val y = row * p.rowHeight
                    canvas.drawRect(
                        0f, y - yOffset, rect.right, y + p.lineHeight - yOffset,
                        p.rowPaint
                    )
                }
                canvas.restore()
            }
            // The map is set after all callbacks and sizes, so the view has its geometry and draw
            // lambdas once it has data.
            epgMap = epgMapWrapper
        }
        // Built after epgView is assigned and given the grid view; onEventTapped later uses the
        // popup's anchorView to find the screen centre.
        shortTitlePopup = EPGShortTitlePopup(requireContext(), binding?.epgView)

        // The paint and icon setup runs after the lambdas are installed; the lambdas read these
        // values only when they draw.
        eventPainter.apply {
            val context = requireContext()
            titlePaint.run {
                color = ContextCompat.getColor(context, R.color.primary_companion)
            }
            dimmedTitlePaint.run {
                color = ContextCompat.getColor(context, R.color.primary_companion_25)
            }
            pastBackgroundPaint.run {
                color = ContextCompat.getColor(context, R.color.secondary_20)
            }
            borderPaint.run {
                color = ContextCompat.getColor(context, R.color.secondary_25)
            }
            focusPaint.run {
                color = ContextCompat.getColor(context, R.color.primary_leanback)
            }
            titlePaint.textSize = 20f.spToPx(context.resources)
            dimmedTitlePaint.textSize = 20f.spToPx(context.resources)
            // Worked out after textSize is set, because the font metrics depend on the size; the
            // long-event layout uses titleHeight to centre the title and icons.
            titleHeight = titlePaint.fontMetrics.descent - titlePaint.fontMetrics.ascent
            titlePaint.isAntiAlias = true
            // mutate on a new drawable from the constant state keeps the tint on this copy instead
            // of on state shared with other drawables from the same resource.
            startOverIcon = ContextCompat.getDrawable(context, R.drawable.startover)?.constantState?.newDrawable()?.mutate()
            startOverIcon?.setTint(ContextCompat.getColor(context, R.color.feature_60))
            shortEventIcon = ContextCompat.getDrawable(context, R.drawable.short_event)
            conflictIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_conflict_icon)
            doubleConflictIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_double_conflict_icon)
            doubleFutureIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_double_future_icon)
            doubleOngoingIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_double_ongoing_icon)
            errorIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_error_icon)
            futureIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_future_icon)
            newIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_new_icon)
            ongoingIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_ongoing_icon)
            protectedIcon = ContextCompat.getDrawable(context, R.drawable.recording_status_protected_icon)
            // The ongoing-recording drawables are started only when they are Animatable, so a
            // static resource is drawn as it is.
            if (doubleOngoingIcon is Animatable) (doubleOngoingIcon as Animatable).start()
            if (ongoingIcon is Animatable) (ongoingIcon as Animatable).start()
        }

        channelPainter.apply {
            val context = requireContext()
            // Name text is 17 sp in the primary companion colour.
            namePaint.run {
                color = ContextCompat.getColor(context, R.color.primary_companion)
                textSize = 17f.spToPx(context.resources)
                // Text is left-aligned, so the x passed to drawText in drawChannel is the left edge
                // of the name.
                textAlign = Paint.Align.LEFT
            }
            backgroundPaint.run {
                color = ContextCompat.getColor(context, R.color.secondary_20)
            }
            separatorPaint.run {
                color = ContextCompat.getColor(context, R.color.primary_companion)
            }
            favouriteOnIcon = ContextCompat.getDrawable(context, R.drawable.ic_favourite_on)
            favouriteOffIcon = ContextCompat.getDrawable(context, R.drawable.favourite_off)
            catchupArrowIcon = ContextCompat.getDrawable(context, R.drawable.icon_arrow_left_channel)
        }

        timeAxisPainter.apply {
            val context = requireContext()
            hourPaint.run {
                // Both hour paints use 10.5 sp and differ only in colour, so labels of past hours
                // are told apart by colour alone.
                textSize = 10.5f.spToPx(context.resources)
                color = ContextCompat.getColor(context, R.color.primary_companion)
            }
            pastHourPaint.run {
                textSize = 10.5f.spToPx(context.resources)
                color = ContextCompat.getColor(context, R.color.retrogrid_past_event_hour_color)
            }
            backgroundPaint.run {
                color = ContextCompat.getColor(context, R.color.bg_bar)
            }
            tickPaint.run {
                color = ContextCompat.getColor(context, R.color.primary_companion)
            }
        }

        nowBarPainter.apply {
            val context = requireContext()
            paint.run {
                color = ContextCompat.getColor(context, R.color.feature_60)
            }
        }

        backgroundPainter.apply {
            val context = requireContext()
            rowPaint.run {
                color = ContextCompat.getColor(context, R.color.secondary_25)
            }
            headerPaint.run {
                color = ContextCompat.getColor(context, R.color.bg_bar)
            }
            dividerPaint.run {
                color = ContextCompat.getColor(context, R.color.primary_companion)
            }
        }

        // The selector and button listeners are installed only when a presenter exists; inside
        // them the presenters are read again with ?..
        presenter?.let {
            // The option is cast to EPGFilterChannelListItem, the type showChannelLists puts into
            // this selector.
            binding?.channelSelector?.optionListener = SelectorView.OnOptionSelectedListener { _, option ->
                presenter?.selectChannelList((option as EPGFilterChannelListItem).channelList)
            }
            // The new period goes to the filters presenter, and the controls are recomputed at
            // once to match it.
            binding?.timePeriodSelector?.optionListener = SelectorView.OnOptionSelectedListener { _, option ->
                filtersPresenter?.setCurrentTimePeriod((option as EPGFilterTimePeriodItem).timePeriod)
                updateTimeControls()
            }
            binding?.nowButton?.setOnClickListener {
                scrollToNow()
            }
            // Sets the current period to the use case's tonight period; this listener does not
            // call updateTimeControls itself.
            binding?.tonightButton?.setOnClickListener {
                filtersPresenter?.let { fp ->
                    fp.setCurrentTimePeriod(fp.timePeriodUseCase.tonightPeriod)
                }
            }
        }
    }

    /**
     * Rebuilds the wrapper's channel list from the presenter's current list and the channels in
     * its EPG map, or an empty list when there is no map use case, then redraws the grid and
     * updates the time controls.
     */
    override fun refreshEPG() {
        val wrapper = epgMapWrapper
        val onRefreshed = { epgView?.invalidate() }
        val epgPresenter = wrapper.presenter
        val epgMapUseCase = epgPresenter.getEpgMapUseCase()
        wrapper.channels = if (epgMapUseCase != null) {
            wrapper.ListWrapperEPGChannel(epgPresenter.getCurrentChannelList(), epgMapUseCase.epgMap.channels)
        } else {
            emptyList()
        }
        onRefreshed()
        updateTimeControls()
    }

    /**
     * A positive start time scrolls straight to that minute; zero or less scrolls the channel to
     * the current minute and then to now. Nothing happens without a presenter.
     */
    override fun scrollToChannel(channelId: Int, startTime: Int) {
        presenter?.let {
            when {
                startTime > 0 -> {
                    epgView?.scrollToChannelAndTime(channelId, startTime)
                }
                else -> {
                    epgView?.scrollToChannelAndTime(channelId, it.dateToMin(Date()))
                    epgView?.scrollToNow()
                }
            }
        }
    }

    override fun scrollToNow() {
        epgView?.scrollToNow()
    }

    /**
     * (-1, -1) stands in for the range when the grid view is null, and updateTimeControls passes
     * those values to minToDate.
     */
    override fun getDisplayedTime(): Pair<Int, Int> = epgView?.displayTime ?: Pair(-1, -1)

    override fun getDisplayedChannel(): Int = epgView?.displayChannel ?: 0

    /**
     * Pairs each period with its localised name from the date utility, replaces the selector
     * options, and then updates the time controls.
     */
    override fun showTimePeriods(timePeriods: List<TimePeriod>) {
        val periods = ArrayList<EPGFilterTimePeriodItem>()
        for (p in timePeriods) {
            val periodName = Assemblers.getDateUtil().getTimePeriodName(requireContext(), p)
            periods.add(EPGFilterTimePeriodItem(p, periodName))
        }
        binding?.timePeriodSelector?.setOptions(periods.toTypedArray())
        updateTimeControls()
    }

    /**
     * Fills the channel-list selector, selects the current list (or none when it is null), tells
     * the presenter which list is current, and rebuilds the channel search for that list.
     */
    override fun showChannelLists(
        channelLists: java.util.ArrayList<ChannelList>, currentList: ChannelList?
    ) {
        val filterItems = ArrayList<EPGFilterChannelListItem>()
        for (list in channelLists) {
            filterItems.add(toFilterItem(list))
        }
        binding?.channelSelector?.setOptions(filterItems.toTypedArray())
        binding?.channelSelector?.setOption(currentList?.let { toFilterItem(it) })
        presenter?.selectChannelList(currentList)
        setupChannelSearch()
    }

    override fun showNoChannelsError() {
        showError(R.drawable.no_info_grid, R.string.iris_warning_tv_no_channels,
            R.string.iris_warning_tv_no_channels_code)
    }

    /**
     * Checked with isAdded so a call after the fragment is detached changes no views.
     */
    override fun hideError() {
        if (isAdded) {
            binding?.errorView?.visibility = View.GONE
            epgView?.visibility = View.VISIBLE
        }
    }

    override fun showNoChannelListError() {
        showError(R.drawable.no_info_grid, R.string.iris_warning_grid_no_channel_list,
            R.string.iris_warning_grid_no_channel_list_code)
    }

    override fun showNoFavouritesError() {
        showError(R.drawable.no_favs, R.string.iris_warning_tv_no_channels,
            R.string.iris_warning_tv_no_channels_code)
    }

    override fun showNoConnectionError() {
        showError(R.drawable.connnection_error,
            R.string.iris_error_control_authority_no_connection,
            R.string.iris_error_control_authority_no_sys_connection_code)
    }

    override fun hideLoading() {
        binding?.loadingMainLayoutSpinner?.visibility = View.GONE
    }

    /**
     * Clears the public menu header listener and shows every time period except now, earlier today
     * and tonight, then hides the loading spinner.
     */
    override fun onStart() {
        super.onStart()
        filtersPresenter?.run {
            setPublicMenuHeaderClickListener(null)
            viewRef.get()?.showTimePeriods(
                timePeriodUseCase.withoutPeriods(listOf(timePeriodUseCase.nowPeriod,
                    timePeriodUseCase.earlierTodayPeriod, timePeriodUseCase.tonightPeriod)).timePeriods
            )
            viewRef.get()?.hideLoading()
        }
        presenter?.let {
            val presenterHandler = it.handler
            val refreshRunnable = it.refreshRunnable
            // Removing the runnable first keeps the 500 ms refresh from being queued twice when
            // onStart runs again.
            presenterHandler.removeCallbacks(refreshRunnable)
            it.epgLoaderHelper?.reset()
            presenterHandler.postDelayed(refreshRunnable, 500L)
            val signalsUseCase = it.signalsUseCase
            // The presenter becomes the signals listener, and the use case subscribes to six
            // sources; onDestroyView removes the same six.
            signalsUseCase.listener = it
            signalsUseCase.channelService?.addListener(signalsUseCase)
            signalsUseCase.channelNotifier.addListener(signalsUseCase)
            signalsUseCase.settingsNotifier.addListener(signalsUseCase)
            signalsUseCase.subscriptionsRepository?.addListener(signalsUseCase)
            signalsUseCase.recordingRepository?.addListener(signalsUseCase)
            signalsUseCase.eventService?.addListener(signalsUseCase)
        }
    }

    /**
     * The saved grid state is read before super.onPause, and the shared channel icon cache on
     * EPGChannelViewHolder is cleared while the screen is not in the foreground.
     */
    override fun onPause() {
        savedState = (epgView?.onSaveInstanceState()) as EPGViewImpl.EPGViewSavedState?
        shortTitlePopup?.dismiss()
        EPGChannelViewHolder.iconCache.clear()
        super.onPause()
    }

    /**
     * Restores the scroll state saved by the last onPause, then lets the presenter resume.
     */
    override fun onResume() {
        super.onResume()
        epgView?.onRestoreInstanceState(savedState)
        presenter?.resume()
    }

    /**
     * Stops this fragment's handler and the presenter's pending refresh, and unregisters the
     * signals use case from the six sources added in onStart, before super tears down the view.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        shortTitlePopup?.dismiss()
        presenter?.let {
            it.handler.removeCallbacks(it.refreshRunnable)
            val signalsUseCase = it.signalsUseCase
            signalsUseCase.channelService?.removeListener(signalsUseCase)
            signalsUseCase.channelNotifier.removeListener(signalsUseCase)
            signalsUseCase.settingsNotifier.removeListener(signalsUseCase)
            signalsUseCase.subscriptionsRepository?.removeListener(signalsUseCase)
            signalsUseCase.recordingRepository?.removeListener(signalsUseCase)
            signalsUseCase.eventService?.removeListener(signalsUseCase)
        }
        super.onDestroyView()
    }

    /**
     * The two fixed ids, all-channels and favourites-channels, get localised names; any other list
     * keeps its own name.
     */
    fun toFilterItem(cl: ChannelList): EPGFilterChannelListItem {
        val name = when (cl.id) {
            "all-channels" -> resources.getString(R.string.all)
            "favourites-channels" -> resources.getString(R.string.favourites)
            else -> cl.name
        }
        return EPGFilterChannelListItem(name, cl)
    }

    /**
     * Fills a search adapter with the current list's channels, jumps to the chosen channel, and
     * closes the dropdown when the field loses focus.
     */
    fun setupChannelSearch() {
        val adapter = ChannelSearchAdapter(activity)
        // The !! throws if the channel service is null when the search is rebuilt.
        adapter.setChannels(AndroidIrisInterface.channelService!!.getChannelsByIds(presenter?.getCurrentChannelList()))

        binding?.channelSearch?.setAdapter(adapter)
        binding?.channelSearch?.setOnItemClickListener { _, _, position, _ ->
            presenter?.jumpToChannel(adapter.getItem(position))
        }

        binding?.channelSearch?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                binding?.channelSearch?.dismissDropDown()
            }
        }

        binding?.channelSearch.setupSearchView()
    }

    /**
     * An ended event returns early unless catchup is available for it under the current capability
     * setting; a FakeEvent is not played.
     */
    fun playEvent(event: Event) {
        if (event.hasEnded() && !EventUtil.isCatchupAvailable(
                event,
                CapabilityDecisions.getInstance().isCatchupEnabled()
            )
        ) return
        if (event !is FakeEvent) {
            runWithPlayer {
                it.playEvent(event, activity)
            }
        }
    }

    /**
     * ADULT_DISABLED is tested before isBlocked, so it shows the adult-disabled message instead of
     * the PIN popup; other blocked events play only through the popup's success callback.
     */
    fun eventSelected(event: Event) {
        val blockingStatus = AndroidIrisInterface.parentalControl.getBlockingStatus(event)
        when {
            blockingStatus == BlockingStatus.ADULT_DISABLED -> {
                ParentalControlUIHelper.showAdultDisabledMessage(requireContext(), this)
            }
            blockingStatus.isBlocked -> {
                val parentalPopupListener = ParentalPopupListener({ playEvent(event) }, null, null)
                ParentalControlUIHelper.showParentalPopup(requireActivity(), parentalPopupListener)
            }
            else -> {
                playEvent(event)
            }
        }
    }

    /**
     * Swaps the grid for the error view and sets its image, message and code; it does nothing
     * unless the fragment is added.
     */
    fun showError(drawableId: Int, stringId: Int, codeId: Int) {
        if (isAdded) {
            epgView?.visibility = View.GONE
            binding?.errorView?.visibility = View.VISIBLE
            binding?.channelCatchupArrow?.setVisible(false)
            binding?.errorMessageImageView?.setImageResource(drawableId)
            binding?.errorMessageTextView?.setText(stringId)
            binding?.errorCodeTextView?.setText(codeId)
            binding?.channelCatchupArrow?.setVisible(false)
        }
    }

    /**
     * Sets the Now and Tonight button states, the name and colour of the time-period selector, and
     * the catchup arrow, all from the displayed and selected minutes.
     */
    fun updateTimeControls() {
        // "Now" is selected while the current time lies inside the displayed range
        val nowButton = binding?.nowButton
        // Both checks set the use case's currentDate object to the current time as a side effect.
        // If filtersPresenter is null, the second check becomes -1 >= the start time, which fails
        // for any date after the epoch, so Now is not selected.
        nowButton?.isSelected = (
                filtersPresenter?.timePeriodUseCase?.currentDate?.apply {
                    time = System.currentTimeMillis()
                }?.time ?: 0L) <= (presenter?.minToDate(getDisplayedTime().second)?.time ?: -1L) && (
                filtersPresenter?.timePeriodUseCase?.currentDate?.apply {
                    time = System.currentTimeMillis()
                }?.time ?: -1L) >= (presenter?.minToDate(getDisplayedTime().first)?.time ?: 0L)

        val tonightButton = binding?.tonightButton
        // Tonight is selected when the tonight period contains the date of the first displayed
        // minute, and is false without a filters presenter.
        tonightButton?.isSelected = filtersPresenter?.let {
            it.timePeriodUseCase.tonightPeriod.contains(presenter?.minToDate(getDisplayedTime().first))
        } ?: false

        // The selector label follows the presenter's selected minute, not the start of the visible
        // range.
        presenter?.let {
            val date = it.minToDate(it.getSelectedMinute())
            val timePeriodUseCase = it.timePeriodUseCase
            // Earlier-today and tonight both show the default period's name. A date in none of the
            // fixed periods uses the first refreshed period that contains it, or the default.
            val selectedPeriod = when {
                timePeriodUseCase.nowPeriod.contains(date) -> timePeriodUseCase.nowPeriod
                timePeriodUseCase.earlierTodayPeriod.contains(date) -> timePeriodUseCase.defaultPeriod
                !timePeriodUseCase.tonightPeriod.contains(date) -> {
                    val allTimePeriods = timePeriodUseCase.periods
                    // The period list is refreshed before it is searched, so its boundaries match
                    // the current time.
                    allTimePeriods.update()
                    allTimePeriods.timePeriods.firstOrNull { period -> period.contains(date) }
                        ?: timePeriodUseCase.defaultPeriod
                }
                else -> timePeriodUseCase.defaultPeriod
            }
            binding?.timePeriodSelector?.setOption(Assemblers.getDateUtil().getTimePeriodName(requireContext(), selectedPeriod))
        }

        // Dates before now give the selector the past-event colour; the check uses the selected
        // minute, like the label above.
        binding?.timePeriodSelector?.setTextColor(
            if (presenter?.let { it.minToDate(it.getSelectedMinute()).before(Date()) } == true)
                requireContext().resources.getColor(R.color.retrogrid_past_event_filter_color)
            else
                requireContext().resources.getColor(R.color.primary_companion)
        )

        // The arrow view shows under the same condition drawChannel uses for the per-row catchup
        // arrows, with 0 standing in for the start time when there is no grid view.
        binding?.channelCatchupArrow?.setVisible(
            RetroGridHelper.canUseRetroGrid() &&
                CapabilityDecisions.getInstance().showsCatchupArrow() &&
                (epgView?.displayTime?.first ?: 0) > 60
        )
    }

    companion object
}
