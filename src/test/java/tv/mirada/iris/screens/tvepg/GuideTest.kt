/*
 * Drives the TV guide inside the running app against a backend server that records the path of
 * every request. The companion starts it once for the class, and stopApp clears its request log
 * after each test so that eventRequests sees only the current test's calls. openGuide logs in,
 * waits for at least four channels first in the line-up and then in the guide's map, and hands
 * back the fragment. The tests then work on EPGViewImpl directly: they call its gesture callbacks
 * and draw it into a bitmap, because Robolectric draws nothing. frames advances the main looper's
 * clock so that frame-driven scrolling and lazy event loading can run.
 */
package tv.mirada.iris.screens.tvepg

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import backend.BackendServer
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidcomponents.common.ChannelSearchAdapter
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidinterface.model.TomorrowTimePeriod
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.live.LiveTVFragment_Phone
import tv.mirada.iris.android.televisa.navigation.ScreenFactory
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment
import tv.mirada.iris.screens.tvepg.filters.EPGFilterChannelListItem
import tv.mirada.iris.screens.tvepg.filters.EPGFilterTimePeriodItem
import tv.mirada.iris.screens.tvepg.model.EPGMapWrapper
import tv.mirada.iris.screens.tvepg.view.EPGFragment
import tv.mirada.iris.screens.tvepg.view.EPGViewImpl

/** The TV guide from the start: the home menu's TV Guide entry opens it on the stand-in's channels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class GuideTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()

    /** Each test reads the guide's requests of its own app. */
    @After
    fun stopApp() {
        app.stop()
        // The request list is shared with the server's request handling, so it is locked while it
        // is cleared, just as eventRequests locks it while reading.
        synchronized(backend.requests) { backend.requests.clear() }
    }

    @Test
    fun theGuideOpensFromTheMenuWithTheChannels() {
        app.logIn("ben", "ben123")
        app.click("TV Guide")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is EPGFragment } }
        val guide = app.activity.supportFragmentManager.fragments.first { it is EPGFragment } as EPGFragment
        // Reading the channels can throw before the wrapper is ready; runCatching counts that as
        // zero channels, so the wait simply goes on.
        app.awaitTrue { runCatching { guide.epgMapWrapper.channels.size }.getOrDefault(0) >= 4 }
        // The grid must run more than a whole day past the current minute, so it covers tomorrow
        // as well as the rest of today.
        assertTrue("the grid reaches past now", guide.epgMapWrapper.durationMinutes > guide.epgMapWrapper.nowMinute + 24 * 60)
    }

    private fun openGuide(): EPGFragment {
        app.logIn("ben", "ben123")
        // the line-up loads after log-in; the guide reads it when it opens
        app.awaitTrue { (AndroidIrisInterface.channelService?.getCurrentChannelList()?.getChannelIds()?.channelIds?.size ?: 0) >= 4 }
        app.click("TV Guide")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is EPGFragment } }
        val guide = app.activity.supportFragmentManager.fragments.first { it is EPGFragment } as EPGFragment
        app.awaitTrue { runCatching { guide.epgMapWrapper.channels.size }.getOrDefault(0) >= 4 }
        return guide
    }

    /**
     * Runs the main looper with its clock moving (the scroll springs run on frames) until [done];
     * with [view] the grid is drawn on each frame as the screen would draw it (it binds the rows
     * it draws, and so asks for their events; Robolectric draws no view by itself).
     */
    private fun frames(view: EPGViewImpl? = null, done: () -> Boolean) {
        // The limit is forty seconds of real time. Each pass moves the looper's clock on by 100 ms
        // and then sleeps 20 ms, which gives work on other threads time to post its results back
        // to the main looper.
        val until = System.currentTimeMillis() + 40_000
        while (!done() && System.currentTimeMillis() < until) {
            view?.let { draw(it) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // done is checked once more after the loop, so success on the last pass still passes; on
        // failure the message lists every text on screen.
        assertTrue(app.texts().joinToString(), done())
    }

    /**
     * Each call draws onto a new bitmap of the view's current size, which binds whatever rows are
     * visible at that moment.
     */
    private fun draw(view: EPGViewImpl) = view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))

    /**
     * Only event requests are kept; the path is matched by substring, so the query order makes no
     * difference.
     */
    private fun eventRequests(): List<String> = synchronized(backend.requests) { backend.requests.filter { "/epg/events?" in it } }

    /**
     * Takes the value of the date parameter up to the next parameter; for example
     * "…?date=D&channelId=c3" gives "D".
     */
    private fun dateOf(request: String) = request.substringAfter("date=").substringBefore("&")

    /** A drag on the grid, as its gesture detector passes it on. */
    private fun drag(view: EPGViewImpl, dx: Float, dy: Float) {
        // One down event stands for both the starting and the current touch; dx and dy are the
        // distances to scroll by, as in GestureDetector's onScroll.
        val down = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 200f, 200f, 0)
        view.onScroll(down, down, dx, dy)
    }

    /**
     * Every grid event the tests read is cast to the aux wrapper type; an event of any other type
     * would throw ClassCastException.
     */
    private fun holder(event: EPGEvent) = (event as EPGMapWrapper.ListWrapperEPGEvent.AuxEPGEvent).holderItem

    /**
     * A tap on the grid at [minute] of row [row], as its gesture detector passes it on, once the
     * grid has scrolled there.
     */
    private fun tap(view: EPGViewImpl, row: Int, minute: Int) {
        view.scrollToChannelAndTime(row, minute)
        // The tap's coordinates are computed from the settled scroll, so the test waits until the
        // current scroll equals the target on both axes.
        frames(view) { view.currentScrollX == view.targetScrollX && view.currentScrollY == view.targetScrollY }
        // One more draw after the scroll settles binds the rows at the target position before the
        // tap is hit-tested.
        draw(view)
        // Worked example: with channelWidth 100, minuteWidth 4, minute 130, baseMinute 100 and
        // currentScrollX 60, x = 100 + 120 − 60 + 1 = 161; the extra pixel puts the point just
        // inside the slot that starts at that minute.
        val x = view.channelWidth + view.minuteWidth * (minute - view.baseMinute) - view.currentScrollX + 1
        // Worked example: the middle of the row, so with timeBarHeight 40, channelHeight 80, row 2
        // and no vertical scroll, y = 40 + 80 × 2.5 = 240.
        val y = view.timeBarHeight + view.channelHeight * (row + 0.5f) - view.currentScrollY
        view.onSingleTapUp(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * The ids come out in grid row order, so indexOf on this list gives a channel's row number.
     */
    private fun channelIds(guide: EPGFragment) =
        guide.epgMapWrapper.channels.map { (it as EPGMapWrapper.ListWrapperEPGChannel.AuxEPGChannel).channelId }

    @Test
    fun aChannelMadeFavouriteIsTheGridOfTheFavouritesList() {
        val guide = openGuide()
        val view = guide.epgView!!
        val selector = guide.binding!!.channelSelector
        // The selector must list at least two channel lists before the test looks for the
        // favourites entry among them.
        app.awaitTrue { (selector.listView?.adapter?.count ?: 0) >= 2 }
        val first = channelIds(guide).first()

        // a tap left of the first channel's name makes it a favourite
        view.onSingleTapUp(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 1f, view.timeBarHeight + view.channelHeight / 2 - view.currentScrollY, 0))
        val list = selector.listView
        // Finds the selector position whose channel list has the favourites id; first throws if
        // there is none.
        fun favourites() = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as EPGFilterChannelListItem).channelList.id == FavoritesHelper.FAVOURITES_LIST_ID
        }
        // The favourites list must hold exactly the tapped channel and nothing else.
        app.awaitTrue { (list.adapter.getItem(favourites()) as EPGFilterChannelListItem).channelList.channelIds == listOf(first) }

        // Passes the adapter's own item id, as a real selection of that row would.
        list.performItemClick(list, favourites(), list.adapter.getItemId(favourites()))

        // After the selection the grid's rows are rebuilt from the favourites list alone.
        app.awaitTrue { channelIds(guide) == listOf(first) }
    }

    @Test
    fun aChannelFoundByNameScrollsTheGridToItsRow() {
        val guide = openGuide()
        val field = guide.binding!!.channelSearch
        val adapter = field.adapter as ChannelSearchAdapter
        // A bracket being typed after the name is taken as plain text.
        field.setText("sport (")
        // Every suggestion is mapped to its id, and the whole list must equal c3 alone, not just
        // start with it.
        app.awaitTrue { (0 until adapter.count).map { adapter.getItem(it)?.channel?.id } == listOf("c3") }
        field.setText("sport")
        app.awaitTrue { adapter.count > 0 && adapter.getItem(0)?.channel?.id == "c3" }

        // the suggestions (shown as on a device, where the field's window shows) and a tap on the first
        field.showDropDown()
        // Robolectric's shadow application keeps the most recently shown ListPopupWindow, which
        // here is the field's drop-down.
        val suggestions = shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.listView!!
        suggestions.performItemClick(suggestions, 0, 0L)

        // No view is passed, so this waits without drawing until the focus row equals c3's row
        // number.
        frames { guide.epgView!!.focusPosition.y == channelIds(guide).indexOf("c3") }
        // Choosing the suggestion also writes that channel's name into the search field.
        assertEquals("Sport Plus", field.text.toString())
    }

    /**
     * A 250dp tall screen fits only the first rows, so the last channel has not been drawn and
     * therefore not requested.
     */
    @Test
    @Config(qualifiers = "h250dp")
    fun draggingTheGridDownAndOnADayLoadsThoseChannelsAndThatDay() {
        val guide = openGuide()
        val view = guide.epgView!!
        // a short screen: the first rows only are drawn, and only their day is asked for
        frames(view) { eventRequests().isNotEmpty() }
        frames(view) { guide.epgMapWrapper.channels[0].events.any { holder(it).epgEvent != null } }
        // The latest date asked for at first; later requests are compared with it by string order.
        val firstDay = eventRequests().map(::dateOf).maxOrNull()!!
        val lastRow = guide.epgMapWrapper.channels.size - 1
        val lastId = channelIds(guide)[lastRow]
        // No request yet names the last channel.
        assertTrue(eventRequests().joinToString(), eventRequests().none { "channelId=$lastId" in it })

        // A vertical drag of one row height, which must bring the last row into view and so lead
        // to a request for its events.
        drag(view, 0f, view.channelHeight)
        frames(view) { guide.epgMapWrapper.channels[lastRow].events.any { holder(it).epgEvent != null } }
        assertTrue(eventRequests().joinToString(), eventRequests().any { "channelId=$lastId" in it })

        // a day on: that day is asked for and its events shown
        val map = guide.presenter!!.getEpgMapUseCase()!!
        // The minute at which tomorrow begins: the start minute of the day that holds nowMinute,
        // plus 1440; if that day starts at minute 0, this gives 1440.
        val tomorrow = map.minutesOf(map.dayOf(guide.epgMapWrapper.nowMinute)!!.time) + 24 * 60
        // A horizontal drag of a third of a day: minuteWidth × 480 pixels.
        drag(view, view.minuteWidth * 24 * 60 / 3, 0f)
        // Waits for a request whose date sorts after the first day asked for.
        frames(view) { eventRequests().any { dateOf(it) > firstDay } }
        frames(view) {
            // displayTime.first is read as the minute shown at the grid's left edge; the event on
            // the last row that covers it must have its data.
            val shown = view.displayTime.first
            shown >= tomorrow && guide.epgMapWrapper.channels[lastRow].events
                .first { it.startMinute <= shown && shown < it.endMinute }.let { holder(it).epgEvent != null }
        }
    }

    @Test
    fun pickingTomorrowInThePeriodSelectorMovesTheGridToTomorrowAndShowsItsProgrammes() {
        val guide = openGuide()
        val view = guide.epgView!!
        frames(view) { eventRequests().isNotEmpty() }
        // The earliest date asked for, which later requests must pass.
        val today = eventRequests().map(::dateOf).minOrNull()!!
        val map = guide.presenter!!.getEpgMapUseCase()!!
        val tomorrow = map.minutesOf(map.dayOf(guide.epgMapWrapper.nowMinute)!!.time) + 24 * 60
        val list = guide.binding!!.timePeriodSelector.listView
        // The position of the Tomorrow entry, found by the type of its time period.
        val item = (0 until list.adapter.count).first { (list.adapter.getItem(it) as EPGFilterTimePeriodItem).timePeriod is TomorrowTimePeriod }

        list.performItemClick(list, item, list.adapter.getItemId(item))

        // the right edge: the left one may fall a rounding short of midnight; the stand-in's day repeats
        val row = channelIds(guide).indexOf("c3")
        // Three conditions at once: the right-edge minute falls inside tomorrow, a later date has
        // been requested, and c3 has an event starting exactly at tomorrow's first minute with its
        // title loaded.
        frames(view) {
            view.displayTime.second in tomorrow until tomorrow + 24 * 60 && eventRequests().any { dateOf(it) > today } &&
                guide.epgMapWrapper.channels[row].events.any { it.startMinute == tomorrow && holder(it).epgEvent?.content?.title == "Sport Replay" }
        }
    }

    @Test
    fun anEventStillToComeOpensItsDetails() {
        // an event still to come at any hour: tomorrow's first on c1
        val guide = openGuide()
        val view = guide.epgView!!
        val row = channelIds(guide).indexOf("c1")
        // Tomorrow's midnight in UTC, in milliseconds.
        val tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // Minutes from the map's start to that midnight, plus 30; if dateStart is exactly one day
        // earlier, this gives 1470.
        val minute = ((tomorrow - guide.presenter!!.getEpgMapUseCase()!!.dateStart.timeInMillis) / 60_000L).toInt() + 30
        fun event() = guide.epgMapWrapper.channels[row].events
            .firstOrNull { it.startMinute <= minute && minute < it.endMinute }?.let { holder(it).epgEvent }
        view.scrollToChannelAndTime(row, minute)
        // The scroll must settle and the covering event must load with the expected title before
        // the test taps it.
        frames(view) { event()?.content?.title == "Night Mix" }
        val event = event()!!

        tap(view, row, minute)

        // The details screen is found by the tag ScreenFactory gives it.
        app.awaitTrue { app.activity.supportFragmentManager.findFragmentByTag(ScreenFactory.EXTENDED_INFO_TAG) != null }
        val details = app.activity.supportFragmentManager.findFragmentByTag(ScreenFactory.EXTENDED_INFO_TAG) as ExtendedInfoFragment
        // The details screen must receive the id of the event that was tapped.
        assertEquals(event.eventId, details.requireArguments().getString("EXTENDED_INFO_DELIVERY_ID_EXTRA"))
    }

    @Test
    fun tappingTheLiveEventOpensLiveTvWhosePlayerStopsAtTheHiddenCastCheck() {
        val guide = openGuide()
        val view = guide.epgView!!
        val row = channelIds(guide).indexOf("c3") // sport, rated for all, so no PIN prompt
        val now = guide.epgMapWrapper.nowMinute
        frames(view) { guide.epgMapWrapper.channels[row].events.any { it.startMinute <= now && now < it.endMinute && holder(it).epgEvent != null } }

        // awaitTrue never succeeds here, so whatever ends the run is caught, and the test expects
        // the failure raised on the way to the player.
        val stop = runCatching {
            tap(view, row, now)
            app.awaitTrue { false }
        }.exceptionOrNull()
        // The cause chain from the caught failure downwards; it is empty if nothing was thrown.
        val trace = generateSequence(stop) { it.cause }.toList()
        // An UnsatisfiedLinkError naming isChromecastAvailable means the native cast check was
        // reached.
        assertTrue("$stop", trace.any { it is UnsatisfiedLinkError && "isChromecastAvailable" in it.message.orEmpty() })
        assertTrue("the live screen makes the player",
            trace.flatMap { it.stackTrace.toList() }.any { it.className == LiveTVFragment_Phone::class.java.name })
    }

    @Test
    fun theNowBarFollowsTheClockAndTheGridRedrawsEachMinute() {
        val guide = openGuide()
        val presenter = guide.presenter!!
        val start = presenter.getEpgMapUseCase()!!.dateStart.timeInMillis
        // Whole minutes from the map's start to now; the guide's nowMinute may be equal to this or
        // one higher.
        val clockMinute = ((System.currentTimeMillis() - start) / 60_000L).toInt()
        assertTrue("${guide.epgMapWrapper.nowMinute} / $clockMinute", guide.epgMapWrapper.nowMinute - clockMinute in 0..1)

        // 61 seconds covers at least one run of the minute refresh; if its runnable is still
        // queued afterwards, it posted itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue("the once-a-minute redraw is posted again", presenter.handler.hasCallbacks(presenter.refreshRunnable))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue("and again", presenter.handler.hasCallbacks(presenter.refreshRunnable))
    }
}
