package tv.mirada.iris.screens.tvepg

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.RectF

/**
 * The guide grid: its data, its dimensions in pixels and minutes, what it reports and how each
 * of its layers is drawn.
 */
interface EPGView {
    var epgMap: EPGData
    var timeBarHeight: Float
    var channelWidth: Float
    var channelHeight: Float
    var minuteWidth: Float
    var periodTime: Int
    var safeAreaLeft: Float
    var safeAreaRight: Float
    var channelsPerPage: Int
    var offsetRows: Int
    var startChannelIndex: Int
    var startPositionMinutes: Int
    var onLeftFocusMoveToStart: Boolean
    var scrollAnimDuration: Long

    var onScrollStart: () -> Unit
    var onScrollEnd: () -> Unit
    var onFocusChange: (userObject: Any?) -> Unit
    var onFocusSearchFail: (Int) -> Unit
    var onEventTapped: (userObject: Any?, point: Point) -> Unit
    var onChannelTapped: (userObject: Any?, point: Point) -> Unit

    /** canvas, rect of one period on the time bar, its minute, whether the grid has the focus */
    var drawMinuteMarks: (Canvas, RectF, Int, Boolean) -> Unit

    /** canvas, rect of the channel header, the channel's item, whether it is focused */
    var drawChannel: (Canvas, RectF, Any, Boolean) -> Unit

    /** canvas, rect of the event, its item, available, focused, text offset */
    var drawEvent: (Canvas, RectF, Any, Boolean, Boolean, Float) -> Unit

    /** canvas, rect of the program area, x of now in it, whether the grid has the focus */
    var drawNowBar: (Canvas, RectF, Float, Boolean) -> Unit

    /** canvas, rect of the view, scroll x, scroll y, first and last visible channel */
    var drawBackground: (Canvas, RectF, Float, Float, Int, Int) -> Unit

    val displayChannel: Int
    val displayTime: Pair<Int, Int>
    val focusedItem: Any?
}
