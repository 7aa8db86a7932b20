package tv.mirada.iris.screens.tvepg.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import java.util.ConcurrentModificationException
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.ceil
import tv.mirada.iris.screens.tvepg.EPGChannel
import tv.mirada.iris.screens.tvepg.EPGData
import tv.mirada.iris.screens.tvepg.EPGEvent
import tv.mirada.iris.screens.tvepg.EPGView
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.dpToPxFloat
import unnamed.MinuteTickRunnable
import unnamed.ScrollAnimationUpdateListener

/**
 * Custom EPG view that displays channels and their events in a grid.
 *
 * The attributes safeAreaLeft and safeAreaRight can be used to keep content away from the
 * edges of the view.
 *
 * This view is drawn in layers, from background to foreground:
 * the background layer, where the channel separators are drawn;
 * the program layer, where the time bar, the events, the now bar and the focused event are drawn;
 * the channel layer, where channel information is drawn.
 */
class EPGViewImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs, ZERO, ZERO), EPGView, GestureDetector.OnGestureListener {

    /**
     * map of channels and events that should be drawn. By default is an EmptyEPG, and it is
     * initialized as such to avoid more null checking.
     */
    override var epgMap: EPGData = EmptyEPG()

    /**
     * vertical space reserved for drawing the time
     */
    override var timeBarHeight = 50.0f

    /**
     * horizontal space reserved for drawing the channel column
     */
    override var channelWidth = 200.0f

    /**
     * the height used for drawing each channel strip
     */
    override var channelHeight = 100.0f

    /**
     * the number of pixels that correspond to a minute
     */
    override var minuteWidth = 7f

    /**
     * the length of a period in minutes: marks on the time bar are given with a frequency of
     * periodTime minutes each mark
     */
    override var periodTime = 30

    /**
     * gap from the left part of the EPG view that is kept out of the focus area
     */
    override var safeAreaLeft = 20f

    /**
     * gap from the right part of the EPG view that is kept out of the focus area
     */
    override var safeAreaRight = 50f

    /**
     * Number of channels that fit in one page; vertical scroll moves by whole pages
     */
    override var channelsPerPage = 5

    /**
     * Extra rows added when computing the last visible channel
     */
    override var offsetRows: Int = 0

    /**
     * the index of channel to be focused and drawn initially
     */
    override var startChannelIndex = 0

    /**
     * the minute to be focused and drawn initially
     */
    override var startPositionMinutes = epgMap.nowMinute

    /**
     * should left-move take the epg all the way back to the start of the event at left, or just
     * move a page towards the beginning.
     */
    override var onLeftFocusMoveToStart = true

    /**
     * The time interval (in ms) used to derive the stiffness of the horizontal scroll animation.
     */
    override var scrollAnimDuration = 200L

    /**
     * action to be performed when scrolling starts
     */
    override var onScrollStart: () -> Unit = {}

    /**
     * action to perform when scrolling ends
     */
    override var onScrollEnd: () -> Unit = {}

    /**
     * action to be performed when the focus changes, receiving the focused item
     */
    override var onFocusChange: (userObject: Any?) -> Unit = { _ -> }

    /**
     * action to be performed when focus cannot go in the required direction.
     * Direction is one of FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT, FOCUS_UP, or FOCUS_FORWARD,
     * FOCUS_BACKWARD.
     */
    override var onFocusSearchFail: (Int) -> Unit = { _ -> }

    /**
     * action executed when event is tapped.
     */
    override var onEventTapped: (userObject: Any?, point: Point) -> Unit = { _, _ -> }

    /**
     * action executed when channel is tapped.
     */
    override var onChannelTapped: (userObject: Any?, point: Point) -> Unit = { _, _ -> }

    /**
     * current position being drawn, updated while the scroll animations run.
     */
    var currentScrollX = 0f
    var currentScrollY = 0f

    /**
     * current position of focus, given by event index (x) and channel index (y)
     */
    var focusPosition = Point(-1, -1)

    // periodic refresh, posted once the view is attached
    val refreshHandler = Handler(Looper.getMainLooper())
    val refreshRunnable: Runnable = MinuteTickRunnable(this, 7)

    /**
     * object in charge of detecting all required tap regions on the screen
     */
    val gestureDetector = GestureDetectorCompat(context, this)

    /**
     * objects that hold the animated scroll positions.
     * scrollXAnimation and scrollYAnimation are spring animations to do the scroll smoothly.
     */
    val scrollXValue = FloatValueHolder(0f)
    val scrollYValue = FloatValueHolder(0f)
    /**
     * Stiffness is derived once, at construction, from scrollAnimDuration. Later changes to that
     * property do not affect this spring. With 200 ms: 400 / 200 * 1000 = 2000. A longer duration
     * gives a softer, slower spring. Damping ratio 1.0 is critically damped, so there is no
     * overshoot.
     */
    val scrollXAnimation = SpringAnimation(scrollXValue).apply {
        // spring stiffness relative to the configured animation duration
        spring =
            SpringForce().setStiffness(400f / scrollAnimDuration * 1000).setDampingRatio(1.0f)
        addUpdateListener(ScrollAnimationUpdateListener(this@EPGViewImpl, 0))
    }
    val scrollYAnimation = SpringAnimation(scrollYValue).apply {
        // Vertical stiffness is fixed and does not follow scrollAnimDuration.
        spring = SpringForce().setStiffness(200f).setDampingRatio(1.0f)
        addUpdateListener(ScrollAnimationUpdateListener(this@EPGViewImpl, 1))
    }

    /**
     * focused event, when it is the one airing now
     */
    var focusedEvent: EPGEvent? = null

    // old and target scrolls, for scroll animation behaviour
    var oldScrollX = 0f
    var oldScrollY = 0f
    var targetScrollX = 0f
    var targetScrollY = 0f

    // bounds of the area drawn in the last draw pass
    var firstVisibleEventIndex = 0
    var lastVisibleEventIndex = 0
    var baseMinute = 0
    var visibleStartTime = 0
    var visibleEndTime = 0
    var firstVisibleChannel = 0
    var lastVisibleChannel = 0

    /**
     * if view were not laid out yet, keep pending action to be performed
     */
    var pendingAction: () -> Unit = {}

    enum class EventVisibility { VISIBLE, PARTIAL, HIDDEN }

    private val pageScrollFraction = 0.5f

    // reusable drawing bounds
    private val visibleRectF = RectF()
    private val clipRect = Rect()

    /**
     * The long mark fills the bottom quarter at the period start and the short one the bottom
     * eighth at mid-period. Minute 1445 is labelled "0:05"; hours are not zero-padded.
     */
    override var drawMinuteMarks: (Canvas, RectF, Int, Boolean) -> Unit = { canvas, rect, minute, _ ->
        // long mark at the start of the period, short mark in its middle
        canvas.drawRect(rect.left, rect.top + rect.height() * 0.75f, rect.left + 2f, rect.bottom, markPaint)
        canvas.drawRect(
            rect.left + rect.width() / 2, rect.top + rect.height() * 0.875f,
            rect.left + rect.width() / 2 + 2f, rect.bottom, markPaint
        )
        val hour = minute / 60 % 24
        val minutes = minute % 60
        val label = "$hour:${minutes / 10}${minutes % 10}"
        canvas.drawText(label, rect.left, rect.top + computeTextBaseline(rect.height() / 2, timeLabelPaint), timeLabelPaint)
    }

    override var drawChannel: (Canvas, RectF, Any, Boolean) -> Unit = { canvas, rect, channel, focused ->
        canvas.drawRect(rect, if (focused) highlightGridPaint else gridPaint)
        val textPaint = if (focused) highlightTextPaint else channelTextPaint
        canvas.drawText(channel.toString(), rect.left + 10f, rect.top + computeTextBaseline(rect.height(), textPaint), textPaint)
        canvas.save()
        canvas.clipRect(rect)
        // marker strip on the right edge of the channel cell
        canvas.drawRect(rect.right - 8f, rect.top, rect.right, rect.bottom, markPaint)
        canvas.restore()
    }

    /**
     * Text is skipped when the width left after the offset is not beyond safeAreaLeft.
     */
    override var drawEvent: (Canvas, RectF, Any, Boolean, Boolean, Float) -> Unit =
        { canvas, rect, event, available, focused, textOffset ->
            val textPaint = if (focused) highlightTextPaint else channelTextPaint
            if (available) {
                canvas.drawRect(rect, if (focused) markPaint else gridPaint)
            } else {
                canvas.drawRect(rect, unfocusedEventPaint)
            }
            canvas.save()
            canvas.clipRect(rect)
            if (rect.width() - textOffset - 10f > safeAreaLeft) {
                canvas.drawText(
                    event.toString(), textOffset + rect.left + 10f,
                    rect.top + computeTextBaseline(rect.height() / 2, textPaint), textPaint
                )
            }
            canvas.restore()
        }

    /**
     * The bar is 8 px wide, centred on nowX inside the rect.
     */
    override var drawNowBar: (Canvas, RectF, Float, Boolean) -> Unit = { canvas, rect, nowX, _ ->
        val x = rect.left + nowX
        canvas.drawRect(x - 4, rect.top, x + 4, rect.bottom, nowBarPaint)
    }

    override var drawBackground: (Canvas, RectF, Float, Float, Int, Int) -> Unit =
        { canvas, rect, _, scrollY, firstChannel, lastChannel ->
            canvas.save()
            canvas.translate(channelWidth + rect.left, timeBarHeight + rect.top)
            canvas.clipRect(0, 0, rect.right.toInt(), rect.bottom.toInt())
            // separator line at the top of every visible channel row
            for (channel in firstChannel..lastChannel) {
                // Each row gets a 2 px separator at its top edge, shifted by the vertical scroll.
                canvas.drawRect(
                    0f, channelHeight * channel - scrollY, rect.right,
                    channelHeight * channel + 2 - scrollY, gridPaint
                )
            }
            canvas.restore()
        }

    /**
     * pure UI related objects, used to draw the screen
     */
    val channelTextPaint = Paint().apply {
        color = Color.LTGRAY
        textSize = 30f
    }
    val highlightTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 34f
    }
    val gridPaint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = 1.dpToPxFloat(resources)
        style = Paint.Style.STROKE
    }
    val highlightGridPaint = Paint().apply {
        color = Color.WHITE
        strokeWidth = 1.dpToPxFloat(resources)
        style = Paint.Style.STROKE
    }
    val markPaint = Paint().apply {
        color = Color.GRAY
        style = Paint.Style.FILL
    }
    val unfocusedEventPaint = Paint().apply {
        color = Color.DKGRAY
        style = Paint.Style.FILL
    }
    val nowBarPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    val timeLabelPaint = Paint().apply {
        color = Color.LTGRAY
        textSize = 24f
    }

    init {
        // the important flags
        setWillNotDraw(false)
        isSaveEnabled = true
        isClickable = true
        isFocusable = true
        isLongClickable = true
    }

    /**
     * most-left X coordinate that fits all channel pixels after safe area has been discounted
     */
    private val effectiveLeft: Float
        get() {
            // Never negative. Example: 20.
            return safeAreaLeft.takeIf { it >= 0 } ?: 0f
        }

    /**
     * most-right X coordinate that fits all time pixels after safe area has been discounted
     */
    private val effectiveRight: Float
        get() {
            // Example: 1920 - 50 - 200 = 1670. The result is floored at 0.
            val extraWidth = this.width - safeAreaRight

            return (extraWidth - channelWidth).takeIf { it >= 0 } ?: 0f
        }

    /**
     * width in pixels available for events after channel column and safe areas are discounted
     */
    private val effectiveWidth: Float
        get() {
            // Example: 1920 - 200 - 50 - 20 = 1650. The result is floored at 0.
            val extraWidth = this.width - channelWidth - safeAreaRight

            return (extraWidth - safeAreaLeft).takeUnless { it < 0 } ?: 0f
        }

    /**
     * @returns the maximum amount of scroll right the window allows, given by the
     * length of the time span to be displayed minus the effective width
     */
    private val maximumRight: Float
        get() {
            // Example: 1440 minutes at 7 px, minus 1650, gives 8430. Callers apply only this upper
            // bound.
            val extraWidth = epgMap.durationMinutes * minuteWidth - effectiveWidth

            return extraWidth.takeUnless { it < 0 } ?: 0f
        }

    /**
     * @returns the maximum amount of scroll down the window allows, given by the
     * amount of channels times height plus the time bar minus the window height
     */
    private val maximumHeight: Float
        get() {
            // Example: 50 channels of 100 px, plus a 50 px bar, minus a height of 1080, gives
            // 3970.
            val extraHeight = epgMap.channels.size * channelHeight + timeBarHeight - height

            return extraHeight.takeUnless { it < 0 } ?: 0f
        }

    /**
     * the channel at the top of the target scroll position
     */
    override val displayChannel: Int
        get() = (targetScrollY / channelHeight).toInt()

    /**
     * the pair [startTime, endTime] that's being currently displayed on screen
     */
    override val displayTime: Pair<Int, Int>
        get() {
            // time at left and time at right coordinates
            val startTime = timeAtX(0f)
            val endTime = timeAtX(effectiveRight)

            return Pair<Int, Int>(startTime, endTime)
        }

    /**
     * This always invalidates. Only when both axes have exactly reached their targets does it
     * refresh focus, report the move through onScrollChanged using the old scroll values recorded
     * in applyScrollTarget, and fire onScrollEnd.
     */
    fun onScrollAnimationEnd() {
        invalidate()

        // notify listener once the animated scroll reached its target
        if (currentScrollX == targetScrollX && currentScrollY == targetScrollY) {
            refreshVisibleRange()
            onScrollChanged(
                targetScrollX.toInt(), targetScrollY.toInt(), oldScrollX.toInt(), oldScrollY.toInt()
            )
            onScrollEnd()
        }
    }

    /**
     * @return index of the event airing at the given minute, -1 if none
     */
    fun findEventIndex(minute: Int, events: List<EPGEvent>): Int {
        // Returns the first available event whose range [startMinute, endMinute) contains the
        // minute. Unavailable events are skipped. An empty list gives -1. If the list changes
        // while being iterated, the current focus x is returned instead.
        var i = 0
        try {
            for (event in events) {
                if (event.endMinute > minute && event.startMinute <= minute && event.isAvailable) return i
                i++
            }
        } catch (e: ConcurrentModificationException) {
            return focusPosition.x
        }
        // not found, returning -1
        return -1
    }

    /**
     * @return  is the focused point was changed
     */
    fun moveFocusVertically(delta: Int): Boolean {
        var eventFocusPosition: Point
        var newFocusOffset: Float
        var newFocusTime: Int

        // channels out of bounds
        if (focusPosition.y + delta >= epgMap.channels.size || focusPosition.y + delta < 0) {
            return false
        }
        val now = epgMap.nowMinute

        // has to obtain current event to work with
        getEventAt(focusPosition)?.let {
            // reference position will be given by NOW if visible... if not, center of event
            newFocusOffset = if (it.startMinute < now && it.endMinute > now && minuteToX(now) > effectiveLeft && minuteToX(
                    now
                ) < effectiveRight
            ) {
                minuteToX(now)
            } else {
                // need to center event in point of view
                val leftEnd = minuteToX(it.startMinute).takeUnless { l -> l < safeAreaLeft } ?: safeAreaLeft
                val rightEnd = (minuteToX(it.endMinute)).takeUnless { r ->
                    r > width - channelWidth - safeAreaRight
                } ?: (width - channelWidth - safeAreaRight)

                leftEnd + (rightEnd - leftEnd) / 2
            }

            // time at the reference position
            newFocusTime = timeAtX(newFocusOffset)

            // get channel where we could be
            val newChannelIndex = focusPosition.y + delta
            val newChannel = epgMap.channels.getOrNull(newChannelIndex)

            // and search for the index in its events
            val newEventsList = newChannel?.events ?: emptyList()
            val eventIndex = findEventIndex(newFocusTime, newEventsList)

            if (eventIndex >= 0) {
                // valid event found for newOffset...
                eventFocusPosition = focusPosition
                // eventFocusPosition is the same Point object as focusPosition, so these
                // assignments move the focus in place.
                eventFocusPosition.x = eventIndex
                eventFocusPosition.y += delta

                // target scroll is the page holding the new channel
                targetScrollY = (eventFocusPosition.y / channelsPerPage) * (channelsPerPage * channelHeight)

                // perform scroll to new position
                applyScrollTarget()

                return true
            }

            // recursive call, until actually finding a valid event!
            return moveFocusVertically(delta + if (delta > 0) 1 else -1)
        }
        return false
    }

    /**
     * this function is intended to update the focus if by some event we find this out of sync,
     * such as a scroll or changes to the displayed events.
     *
     * Focus will be set to a valid event inside the visible window
     */
    fun refreshVisibleRange() {
        // These bounds come from targetScrollX, so while an animation runs they describe its
        // destination, not what is drawn.
        val startTime = ((effectiveLeft + targetScrollX) / minuteWidth).toInt() + baseMinute
        val endTime = ((effectiveRight + targetScrollX) / minuteWidth).toInt() + baseMinute

        val currentEvent: EPGEvent? = getEventAt(focusPosition)
        // Focus is kept only when the event is available, its channel is on the target page, and
        // the event ends or starts inside the window. An event that starts before the window and
        // ends after it fails both time tests, so focus is recomputed.
        if (currentEvent != null && focusPosition.y >= displayChannel && focusPosition.y < displayChannel + channelsPerPage && (currentEvent.endMinute <= endTime && currentEvent.endMinute > startTime || currentEvent.startMinute >= startTime && currentEvent.startMinute < endTime)) {
            val now = epgMap.nowMinute
            // A live event was remembered and the current one is not that event airing now. Focus
            // moves to the event airing now on the same channel. findEventIndex may return -1
            // here.
            if (focusedEvent != null && (currentEvent.startMinute <= now && now < currentEvent.endMinute && currentEvent == focusedEvent).not()) {
                // had a different focus than the live event
                focusPosition.x =
                    findEventIndex(epgMap.nowMinute, epgMap.channels[focusPosition.y].events)

                // and we still have to notify views about it!
                onFocusChange(focusedItem)
            }
            return
        }

        // focus is out of view, let's adjust focusPosition
        val oldX = focusPosition.x
        val oldY = focusPosition.y
        // The upper bound is the last row of the page, and the result is then capped to the last
        // channel. With no channels this yields -1.
        val newFocusY: Int = oldY.coerceIn(
            displayChannel, displayChannel + channelsPerPage - 1
        ).coerceAtMost(epgMap.channels.size - 1)
        focusPosition.y = newFocusY
        val now = epgMap.nowMinute
        // When now is outside the window, the target minute is startTime plus (width / 2 -
        // channelWidth) / minuteWidth. Example: width 1920, channelWidth 200 and minuteWidth 7
        // give 108 minutes past startTime.
        val newX: Int = if (startTime <= now && now < endTime) epgMap.nowMinute
        else startTime + (((width / 2) - channelWidth) / minuteWidth).toInt()

        focusPosition.x = findEventIndex(newX, epgMap.channels.getOrNull(focusPosition.y)?.events ?: emptyList())

        if (oldX != focusPosition.x || oldY != focusPosition.y) {
            onFocusChange(focusedItem)
        }

        if (focusPosition.y < displayChannel) {
            scrollToFocus()
        }
    }

    // gets event at given point
    private fun getEventAt(point: Point): EPGEvent? {
        // getOrNull makes out-of-range and negative indices return null. Unavailable events also
        // count as null.
        return epgMap.channels.getOrNull(point.y)?.events?.getOrNull(point.x)?.takeIf { it.isAvailable }
    }

    /**
     * overriding focusSearch allows to know if focus is going out of view
     * @returns the view to be focus by Android (null if none)
     */
    override fun focusSearch(direction: Int): View? {
        val nextFocus = super.focusSearch(direction)

        // focus search failed because we tried to go out
        if (nextFocus == null) {
            onFocusSearchFail(direction)
        }

        return nextFocus
    }

    /**
     * the item of the focused event while the view has focus, null otherwise.
     * Also remembers the focused event when it is the one airing now.
     */
    override val focusedItem: Any?
        get() {
            // Reading this getter has a side effect: it overwrites focusedEvent with the focused
            // event when it is airing now, or with null otherwise, even while the view is
            // unfocused. refreshVisibleRange depends on that value, so reading focusedItem changes
            // its later behaviour.
            return getEventAt(focusPosition)?.let {
                val now = epgMap.nowMinute
                focusedEvent = it.takeIf { event -> event.startMinute <= now && now < event.endMinute }
                it.takeIf { isFocused }?.item
            }
        }

    /**
     * performs scroll to the start position, centering the start minute
     */
    fun scrollToStartPosition() {
        // Without a width, positions cannot be computed, so the call is stored and replayed in
        // onLayout. Only one pending action is kept, and a newer deferral replaces an older one.
        if (width == 0) {
            // view not yet laid out! post for later
            pendingAction = {
                scrollToStartPosition()
            }
        } else {
            val startPixels: Float = minuteToX(startPositionMinutes)

            // scrolls start minute to the middle of screen
            targetScrollX = ((startPixels + channelWidth) + safeAreaLeft) - (width / 2) + currentScrollX

            // Starts at desired channel focus
            focusPosition.y =
                startChannelIndex.coerceAtMost(epgMap.channels.size - 1).coerceAtLeast(0)
            targetScrollY = (focusPosition.y / channelsPerPage) * (channelsPerPage * channelHeight)

            // jump directly to the target
            currentScrollX = targetScrollX
            currentScrollY = targetScrollY
            refreshVisibleRange()
        }
    }

    /**
     * This is the inverse of minuteToX, truncated to a whole minute. Example: x 0, scroll 700,
     * minuteWidth 7 and baseMinute 600 give 700.
     */
    fun timeAtX(xCoordinate: Float): Int = (((xCoordinate + currentScrollX) / minuteWidth) + baseMinute).toInt()

    /**
     * this scrolls EPG to the page of the given channel, at the given time, and moves focus to
     * that channel.
     */
    fun scrollToChannelAndTime(channelIndex: Int, timeMinutes: Int) {
        if (width == 0) {
            pendingAction = {
                scrollToChannelAndTime(channelIndex, timeMinutes)
            }
        } else {
            // The requested time lands at the left edge of the program area (x 0). It is not
            // centred. channelIndex is used as given.
            targetScrollX = minuteToX(timeMinutes) + currentScrollX
            focusPosition.y = channelIndex
            targetScrollY = ((channelIndex / channelsPerPage) * (channelsPerPage * channelHeight))

            refreshVisibleRange()
            applyScrollTarget()
        }
    }

    /**
     * scrolls so the focused event fits the visible area, and to the page of the focused channel
     */
    fun scrollToFocus() {
        getEventAt(focusPosition)?.let {
            if (effectiveRight < 0) {
                targetScrollX = minuteToX(it.startMinute)
            } else if (minuteToX(it.endMinute) < effectiveRight || minuteToX(it.startMinute) > effectiveLeft) {
                if (minuteToX(it.startMinute) < effectiveLeft) {
                    // scroll to fit left side of event
                    targetScrollX =
                        (currentScrollX + minuteToX(it.startMinute)) - effectiveLeft
                } else if (minuteToX(it.endMinute) > effectiveRight) {
                    // scroll to fit right side of event
                    targetScrollX =
                        (currentScrollX + minuteToX(it.endMinute)) - effectiveRight
                }
            }

            // finally, move EPG up or down as needed to reach desired channel
            targetScrollY = ((focusPosition.y / channelsPerPage) * (channelsPerPage * channelHeight))

            applyScrollTarget()
        }
    }

    /**
     * centers current time in view
     */
    fun scrollToNow() {
        if (width == 0) {
            pendingAction = {
                scrollToNow()
            }
        } else {
            val nowPixels: Float = minuteToX(epgMap.nowMinute)

            // scrolls now to the middle of screen
            targetScrollX =
                (nowPixels + channelWidth + safeAreaLeft.toFloat()) - (width / 2) + currentScrollX
            refreshVisibleRange()

            applyScrollTarget()
        }
    }

    /**
     * animates the scroll to the target position
     */
    fun applyScrollTarget() {
        // never scroll beyond the end of the data
        targetScrollX = targetScrollX.coerceAtMost(maximumRight)

        // if not shown, then just jump position to the desired scroll
        if (isShown) {
            // Both animations restart from the position currently drawn, so retargeting mid-flight
            // continues smoothly. The old values are kept for onScrollChanged.
            oldScrollX = currentScrollX.also {
                scrollXValue.value = it
            }
            oldScrollY = currentScrollY.also {
                scrollYValue.value = it
            }

            // animate accordingly to destiny
            scrollXAnimation.animateToFinalPosition(targetScrollX)
            scrollYAnimation.animateToFinalPosition(targetScrollY)

            // and of course, notify scroll initialization
            onScrollStart()
        } else {
            // Not shown: the scroll jumps at once. No onScrollStart or onScrollEnd fires on this
            // path, and nothing here invalidates.
            currentScrollX = targetScrollX
            currentScrollY = targetScrollY
        }
    }

    /**
     * This x is relative to the left of the program area. Example: minuteWidth 7, minute 630,
     * baseMinute 600 and scroll 70 give 210 - 70 = 140.
     */
    private fun minuteToX(minute: Int): Float = (minuteWidth * (minute - baseMinute)) - currentScrollX

    // small utility function to calculate text baseline
    private fun computeTextBaseline(rectHeight: Float, paint: Paint): Float {
        // Centres the text vertically; ascent is negative. Example: ascent -28, descent 7 and
        // height 100 give baseline 60.5, so the text spans 32.5 to 67.5 around 50.
        val top = (paint.fontMetrics.descent - paint.fontMetrics.ascent + rectHeight) / 2
        return top - paint.fontMetrics.descent
    }

    private fun getEventVisibility(event: EPGEvent): EventVisibility {
        val startX = minuteToX(event.startMinute) + 0f
        val endX = minuteToX(event.endMinute) + 0f
        return when {
            // VISIBLE means fully within [effectiveLeft, effectiveRight]. PARTIAL means it crosses
            // either edge, including an event wider than the window. HIDDEN means entirely
            // outside.
            startX >= effectiveLeft && endX <= effectiveRight -> EventVisibility.VISIBLE
            (startX <= effectiveRight && endX > effectiveRight) || (startX < effectiveLeft && endX >= effectiveLeft) -> EventVisibility.PARTIAL
            else -> EventVisibility.HIDDEN
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The first refresh runs one minute after attach. Detaching removes it so no callback
        // reaches a detached view.
        refreshHandler.postDelayed(refreshRunnable, (60 * 1000).toLong())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        refreshHandler.removeCallbacks(refreshRunnable)
    }

    /**
     * gesture utils
     */
    override fun onDown(e: MotionEvent): Boolean {
        // don't do anything with down events, just scroll (and allow long presses)!
        return true
    }

    /**
     * This will house the drawing of the whole EPG layout.
     * Coordinates are relative to the view, shifted by the current scroll.
     *
     * @param canvas the current canvas to draw
     */
    override fun onDraw(canvas: Canvas?) {
        // call to parent draw for proper Layout pre-drawing
        super.onDraw(canvas)
        // baseMinute is the start minute rounded down to a period, e.g. 605 with period 30 gives
        // 600. It is only set here, so minuteToX and timeAtX use 0 before the first draw.
        if (canvas != null) {
            // reset baseMinute to the new base minute
            baseMinute = periodTime * (epgMap.startMinute / periodTime)

            // visible time range rounded to 'periodTime'
            visibleStartTime =
                periodTime * ((currentScrollX / minuteWidth + epgMap.startMinute) / periodTime).toInt() - periodTime
            // Both bounds are rounded to whole periods, with one period of margin before and three
            // after. Example: scroll 700, minuteWidth 7, startMinute 605, period 30 and width 1920
            // give 660 and 660 + 240 + 90 = 990.
            visibleEndTime = visibleStartTime + periodTime * ((this.width - channelWidth) / minuteWidth / periodTime).toInt() + (periodTime * 3)

            // visible channels to draw
            firstVisibleChannel = (currentScrollY / channelHeight).toInt().takeUnless { it < 0 } ?: 0
            // This is used as an exclusive bound for events and channels, and as an inclusive one
            // for separators. Example: scroll 0, height 1080, channelHeight 100 give ceil(10.8 -
            // 1.01) = 10. The result never exceeds the channel count.
            lastVisibleChannel = ceil(((currentScrollY + height) / channelHeight) - 1.01f + offsetRows).toInt()
                .takeUnless { it > epgMap.channels.size } ?: epgMap.channels.size

            /**
             * fullEpgView is a temp value for storing size of everything that needs to be drawn
             */
            val fullEpgView = visibleRectF

            /**
             * BACKGROUND DRAWING (background layer)
             */
            canvas.save()

            // One RectF is reused for every cell, so drawing allocates nothing per frame.
            fullEpgView.let {
                it.left = 0f
                it.right = this.width.toFloat()
                it.top = 0f
                it.bottom = this.height.toFloat()
            }

            drawBackground(
                canvas, fullEpgView,
                currentScrollX, currentScrollY, firstVisibleChannel, lastVisibleChannel
            )

            canvas.restore()

            /**
             * TIME BAR DRAWING (program layer first part)
             * responsible for drawing only the marks of the top time bar
             */
            canvas.save()

            val drawingClip = clipRect.apply {
                left = channelWidth.toInt()
                right = this@EPGViewImpl.width
                top = 0
                bottom = this@EPGViewImpl.height
            }

            canvas.clipRect(drawingClip)

            // draw visible minute marks
            for (minute in visibleStartTime until visibleEndTime step periodTime) {
                fullEpgView.left = channelWidth + (minuteWidth * (minute - baseMinute)) - currentScrollX
                fullEpgView.right = fullEpgView.left + minuteWidth * periodTime
                fullEpgView.top = 0f
                fullEpgView.bottom = timeBarHeight

                drawMinuteMarks(canvas, fullEpgView, minute, isFocused)
            }

            canvas.restore()

            /**
             * PROGRAM DRAWING (program layer second part)
             * responsible for drawing EPG events, but also the now and focus statuses
             */
            canvas.save()

            // The clip reaches 1.5 dp into the channel column so edges touching the column
            // boundary are not cut.
            drawingClip.left = channelWidth.toInt() - 1.5.dpToPx(resources)
            drawingClip.right = this.width
            drawingClip.top = timeBarHeight.toInt()
            drawingClip.bottom = this.height
            canvas.clipRect(drawingClip)

            var channelEventList: List<EPGEvent>?
            // draw visible channel programs
            for (channelNumber in firstVisibleChannel until lastVisibleChannel) {
                channelEventList = epgMap.channels.getOrNull(channelNumber)?.events

                // find the range of events inside the visible time; keep the previous range
                // if the list changes while being read
                try {
                    // indexOfFirst yields -1 when nothing matches; getOrNull below skips that
                    // index. If the list changes mid-read, the indices from the previous channel
                    // are reused.
                    firstVisibleEventIndex = channelEventList?.indexOfFirst { it.endMinute >= visibleStartTime } ?: 0
                    lastVisibleEventIndex = channelEventList?.indexOfLast { it.startMinute <= visibleEndTime } ?: 0
                } catch (e: ConcurrentModificationException) {
                }

                for (eventNumber in firstVisibleEventIndex..lastVisibleEventIndex) {
                    epgMap.channels.getOrNull(channelNumber)?.events?.getOrNull(eventNumber)?.let { event ->
                        // convert event times in minutes to screen coordinates
                        fullEpgView.left = channelWidth + minuteToX(event.startMinute)
                        fullEpgView.right = channelWidth + minuteToX(event.endMinute)
                        fullEpgView.top = timeBarHeight + (channelHeight * channelNumber - currentScrollY)
                        fullEpgView.bottom = fullEpgView.top + channelHeight

                        // the focused event is drawn later, on top of everything
                        if (!(isFocused && channelNumber == focusPosition.y && eventNumber == focusPosition.x)) {
                            drawEvent(
                                canvas, fullEpgView, event.item, event.isAvailable, false,
                                -(fullEpgView.left - channelWidth).coerceAtMost(0f)
                            )
                        }
                    }
                }
            }

            // draw now bar over all stuff we've drawn so far (except for focus)
            val nowPixels = minuteToX(epgMap.nowMinute)

            // do not draw now bar outside visible bounds
            if (nowPixels > 0f && nowPixels < width) {
                fullEpgView.left = channelWidth
                fullEpgView.right = fullEpgView.width()
                fullEpgView.top = timeBarHeight
                fullEpgView.bottom = this.height.toFloat()

                drawNowBar(canvas, fullEpgView, nowPixels, isFocused)
            }

            // finally, draw focused event over everything, if view is focused
            if (isFocused) {
                // Unlike getEventAt, this lookup does not drop unavailable events.
                val focusedEvent =
                    epgMap.channels.getOrNull(focusPosition.y)?.events?.getOrNull(focusPosition.x)

                if (focusedEvent != null) {
                    fullEpgView.left = channelWidth + minuteToX(focusedEvent.startMinute)
                    fullEpgView.right = channelWidth + minuteToX(focusedEvent.endMinute)
                    fullEpgView.top =
                        timeBarHeight + (channelHeight * focusPosition.y.toFloat() - currentScrollY)
                    fullEpgView.bottom = fullEpgView.top + channelHeight

                    drawEvent(
                        canvas, fullEpgView, focusedEvent.item, focusedEvent.isAvailable, true,
                        -(fullEpgView.left - channelWidth).coerceAtMost(0f)
                    )
                }
            }

            canvas.restore()

            /**
             * CHANNEL DRAWING (channel layer)
             */
            canvas.save()

            drawingClip.left = 0
            drawingClip.right = channelWidth.toInt()
            drawingClip.top = timeBarHeight.toInt()
            drawingClip.bottom = this.height
            canvas.clipRect(drawingClip)

            // The row rect is set before the null checks, and rows without a channel item are
            // skipped.
            for (channelNumber in firstVisibleChannel until lastVisibleChannel) {
                fullEpgView.left = 0f
                fullEpgView.right = channelWidth
                fullEpgView.top = timeBarHeight + (channelHeight * channelNumber - currentScrollY)
                fullEpgView.bottom = fullEpgView.top + channelHeight

                val channel = epgMap.channels.getOrNull(channelNumber) ?: continue
                val channelObject = channel.item ?: continue
                drawChannel(canvas, fullEpgView, channelObject, isFocused && channelNumber == focusPosition.y)
            }

            canvas.restore()
        }
    }

    override fun onFling(
        e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float
    ): Boolean {
        // determine scroll direction (x or y) and scroll by amounts times variables
        if (abs(velocityX) >= abs(velocityY)) {
            // set desired scroll target in X
            targetScrollX = (currentScrollX - (velocityX / 3)).coerceAtMost(maximumRight)
        } else {
            // set desired scroll target in Y
            targetScrollY = (currentScrollY - (velocityY / 10)).coerceAtMost(maximumHeight)
        }

        applyScrollTarget()

        return true
    }

    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        // On focus loss isFocused is false, so listeners receive null.
        onFocusChange(focusedItem)
    }

    override fun onKeyDown(
        keyCode: Int, event: KeyEvent?
    ): Boolean {

        // focus is past the last event of the channel: let the framework handle the key
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusPosition.x == (epgMap.channels.getOrNull(focusPosition.y)?.events?.size ?: 0)) return super.onKeyDown(keyCode, event)

        // keys leading out of the grid are handled by the framework
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focusPosition.x == 0) || (keyCode == KeyEvent.KEYCODE_DPAD_UP && focusPosition.y == ZERO) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focusPosition.y == epgMap.channels.size - 1)) {
            return super.onKeyDown(keyCode, event)
        }

        var focusChange = false
        // Example: an effective width of 1650 gives a page of 825 px.
        val pageWidth = effectiveWidth * pageScrollFraction

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {

                focusChange = moveFocusVertically(-1)

            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {

                focusChange = moveFocusVertically(1)

            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {

                // get previous event at left and see what to do
                val leftPoint = Point(focusPosition.x - 1, focusPosition.y)
                val left = getEventAt(leftPoint)
                if (left != null && left.endMinute >= ZERO) {
                    // still scrolling in X: just focus and scroll to it
                    if (targetScrollX != currentScrollX) {
                        focusPosition = leftPoint

                        // scroll to put focused at corresponding place
                        scrollToFocus()

                        focusChange = true
                    } else {
                        // first find out if event at left is in view
                        when (getEventVisibility(left)) {
                            EventVisibility.VISIBLE -> {
                                // we have that event, and we should change focus to it and render to reflect that
                                focusPosition = leftPoint

                                // perform an invalidate
                                postInvalidate()

                                focusChange = true
                            }

                            EventVisibility.PARTIAL -> {
                                // if partially visible, scroll to it
                                focusPosition = leftPoint

                                // With onLeftFocusMoveToStart false, an event starting more than
                                // one effective width to the left is aligned by its end instead of
                                // its start.
                                if (minuteToX(left.startMinute) > -effectiveWidth || onLeftFocusMoveToStart) {
                                    // scroll so left is in true left
                                    targetScrollX += minuteToX(left.startMinute) - effectiveLeft
                                } else {
                                    // scroll so right is in true right
                                    targetScrollX += minuteToX(left.endMinute) - effectiveRight
                                }

                                applyScrollTarget()

                                focusChange = true
                            }

                            // When the flag is false, focus is not moved here and focusChange
                            // stays false.
                            EventVisibility.HIDDEN -> {
                                if (onLeftFocusMoveToStart) {
                                    // focus it and scroll to its start
                                    focusPosition = leftPoint
                                    targetScrollX += minuteToX(left.startMinute) - effectiveLeft
                                } else {
                                    // scroll a page towards the beginning
                                    targetScrollX -= pageWidth
                                }

                                applyScrollTarget()
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {

                // get next event at right and see what to do
                val rightPoint = Point(focusPosition.x + 1, focusPosition.y)
                val right = getEventAt(rightPoint)

                // do not scroll there if it starts beyond the scrollable range
                if (right != null && !(right.startMinute > epgMap.startMinute + epgMap.durationMinutes)) {
                    if (targetScrollX != currentScrollX) {
                        // we have that event, and focusing it requires scrolling to it
                        focusPosition = rightPoint

                        // scroll to put focused at corresponding place
                        scrollToFocus()

                        focusChange = true
                    } else {
                        // find out if event at right is in view
                        when (getEventVisibility(right)) {
                            EventVisibility.VISIBLE -> {
                                // we have that event, and we should change focus to it and render to reflect that
                                focusPosition = rightPoint

                                // just to be sure in this case, perform an invalidate
                                postInvalidate()

                                focusChange = true
                            }

                            EventVisibility.PARTIAL -> {
                                // if partially visible, scroll to it
                                focusPosition = rightPoint

                                // short events are aligned to the right, long ones to the left
                                if (minuteToX(right.endMinute) < effectiveWidth * 2) {
                                    // scroll so right is in true right
                                    targetScrollX = minuteToX(right.endMinute) + targetScrollX - effectiveRight
                                } else {
                                    // scroll so left is in true left
                                    targetScrollX = minuteToX(right.startMinute) + targetScrollX - effectiveLeft
                                }

                                applyScrollTarget()

                                focusChange = true
                            }

                            EventVisibility.HIDDEN -> {
                                // scroll a page towards the end
                                targetScrollX += pageWidth

                                applyScrollTarget()
                            }
                        }
                    }
                }

            }
        }

        return if (focusChange) {
            // This notifies with the item whether or not the view is focused, unlike focusedItem.
            onFocusChange(getEventAt(focusPosition)?.item)

            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // called once the view is laid out, so it can perform the postponed operations
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The action runs after super.onLayout has set the size, then it is cleared. A deferral
        // that the action schedules again during this call is discarded by the reset.
        pendingAction()
        pendingAction = {}
    }

    override fun onLongPress(e: MotionEvent) {
        // pressed and held, no action here
    }

    /******* saved state impl *******/
    public override fun onRestoreInstanceState(state: Parcelable?) {
        // A null state skips super.onRestoreInstanceState and sets up the start position instead.
        // A state of any other type throws ClassCastException here.
        val savedState = state as EPGViewSavedState?
        if (savedState == null) {
            // nothing to restore, initialize the scroll position
            scrollToStartPosition()
            return
        }

        super.onRestoreInstanceState(savedState.superState)

        // restore focus point
        focusPosition.x = savedState.focusX
        focusPosition.y = savedState.focusY

        // also restore proper scroll position
        currentScrollX = savedState.scrollX
        currentScrollY = savedState.scrollY
        targetScrollX = currentScrollX
        targetScrollY = currentScrollY

        // then reset event focus by doing a refresh
        refreshVisibleRange()

        invalidate()
    }

    public override fun onSaveInstanceState(): Parcelable {
        // Fields are written in the order the Parcel constructor reads them: focusX, focusY,
        // scrollX, scrollY.
        val ss = EPGViewSavedState(super.onSaveInstanceState())
        ss.focusX = focusPosition.x
        ss.focusY = focusPosition.y
        ss.scrollX = currentScrollX
        ss.scrollY = currentScrollY

        return ss
    }

    /**
     * scroll in response to a gesture, along its dominant direction
     */
    override fun onScroll(
        e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float
    ): Boolean {

        if (distanceX.absoluteValue >= abs(distanceY)) {
            // The dominant axis wins, and the other axis target is reset to the current value. A
            // 10 px drag scrolls 30 px horizontally or 60 px vertically.
            targetScrollX = (currentScrollX + (distanceX * 3)).coerceAtMost(maximumRight)
            targetScrollY = currentScrollY
        } else {
            targetScrollX = currentScrollX
            targetScrollY = (currentScrollY + (distanceY * 6)).coerceAtMost(maximumHeight)
        }

        applyScrollTarget()

        return true
    }

    override fun onShowPress(e: MotionEvent) {
        // just pressed, no action here
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        // find the touched channel and time, and notify the tapped item
        val channelNumber = ((motionEvent.y + currentScrollY - timeBarHeight) / channelHeight).toInt()
        val targetTime = timeAtX(motionEvent.x - channelWidth)

        if (motionEvent.x < channelWidth) {
            onChannelTapped.invoke(
                epgMap.channels.getOrNull(channelNumber)?.item, Point(
                    motionEvent.x.toInt(),
                    (motionEvent.y + currentScrollY - channelHeight * channelNumber.coerceAtLeast(0).toFloat() - timeBarHeight).toInt()
                )
            )
        } else {
            epgMap.channels.getOrNull(channelNumber)?.events?.let { list ->
                list.getOrNull(findEventIndex(targetTime, list))?.let {
                    onEventTapped.invoke(it.item, Point(motionEvent.x.toInt(), motionEvent.y.toInt()))
                }
            }
        }

        // notify tap
        return true
    }

    /**
     * onDown returns true, so the detector keeps receiving the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean = event?.let { gestureDetector.onTouchEvent(it) } ?: false

    // class implementation for saved state of EPGView
    class EPGViewSavedState : BaseSavedState {
        /**
         * These defaults match the initial focusPosition of (-1, -1).
         */
        var focusX = -1
        var focusY = -1
        var scrollX = 0f
        var scrollY = 0f

        constructor(superState: Parcelable?) : super(superState)

        /**
         * This read order must match writeToParcel exactly.
         */
        constructor(p: Parcel) : super(p) {
            focusX = p.readInt()
            focusY = p.readInt()
            scrollX = p.readFloat()
            scrollY = p.readFloat()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)

            parcel.writeInt(focusX)
            parcel.writeInt(focusY)
            parcel.writeFloat(scrollX)
            parcel.writeFloat(scrollY)
        }

        companion object {
            @Suppress("unused") @JvmField
            val CREATOR = object : Parcelable.Creator<EPGViewSavedState> {
                override fun createFromParcel(source: Parcel): EPGViewSavedState {
                    return EPGViewSavedState(source)
                }

                override fun newArray(size: Int): Array<EPGViewSavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * All zeros and no channels, so both scroll limits evaluate to 0.
     */
    class EmptyEPG : EPGData {
        override val nowMinute: Int
            get() = ZERO

        override val durationMinutes: Int
            get() = ZERO

        override val channels: List<EPGChannel>
            get() = listOf()

        override val startMinute: Int
            get() = ZERO
    }

    companion object {
        const val ZERO = 0
    }
}
