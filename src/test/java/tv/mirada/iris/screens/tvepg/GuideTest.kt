package tv.mirada.iris.screens.tvepg

import android.os.Looper
import android.view.MotionEvent
import backend.BackendServer
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidcomponents.common.ChannelSearchAdapter
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.tvepg.filters.EPGFilterChannelListItem
import tv.mirada.iris.screens.tvepg.model.EPGMapWrapper
import tv.mirada.iris.screens.tvepg.view.EPGFragment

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

    @After
    fun stopApp() = app.stop()

    @Test
    fun theGuideOpensFromTheMenuWithTheChannels() {
        app.logIn("ben", "ben123")
        app.click("TV Guide")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is EPGFragment } }
        val guide = app.activity.supportFragmentManager.fragments.first { it is EPGFragment } as EPGFragment
        app.awaitTrue { runCatching { guide.epgMapWrapper.channels.size }.getOrDefault(0) >= 4 }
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

    /** Runs the main looper with its clock moving (the scroll springs run on frames) until [done]. */
    private fun frames(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 40_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(app.texts().joinToString(), done())
    }

    private fun channelIds(guide: EPGFragment) =
        guide.epgMapWrapper.channels.map { (it as EPGMapWrapper.ListWrapperEPGChannel.AuxEPGChannel).channelId }

    @Test
    fun aChannelMadeFavouriteIsTheGridOfTheFavouritesList() {
        val guide = openGuide()
        val view = guide.epgView!!
        val selector = guide.binding!!.channelSelector
        app.awaitTrue { (selector.listView?.adapter?.count ?: 0) >= 2 }
        val first = channelIds(guide).first()

        // a tap left of the first channel's name makes it a favourite
        view.onSingleTapUp(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 1f, view.timeBarHeight + view.channelHeight / 2 - view.currentScrollY, 0))
        val list = selector.listView
        fun favourites() = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as EPGFilterChannelListItem).channelList.id == FavoritesHelper.FAVOURITES_LIST_ID
        }
        app.awaitTrue { (list.adapter.getItem(favourites()) as EPGFilterChannelListItem).channelList.channelIds == listOf(first) }

        list.performItemClick(list, favourites(), list.adapter.getItemId(favourites()))

        app.awaitTrue { channelIds(guide) == listOf(first) }
    }

    @Test
    fun aChannelFoundByNameScrollsTheGridToItsRow() {
        val guide = openGuide()
        val field = guide.binding!!.channelSearch
        val adapter = field.adapter as ChannelSearchAdapter
        field.setText("sport")
        app.awaitTrue { adapter.count > 0 && adapter.getItem(0)?.channel?.id == "c3" }

        field.onItemClickListener.onItemClick(null, field, 0, 0L)

        frames { guide.epgView!!.focusPosition.y == channelIds(guide).indexOf("c3") }
    }

    @Test
    fun theNowBarFollowsTheClockAndTheGridRedrawsEachMinute() {
        val guide = openGuide()
        val presenter = guide.presenter!!
        val start = presenter.getEpgMapUseCase()!!.dateStart.timeInMillis
        val clockMinute = ((System.currentTimeMillis() - start) / 60_000L).toInt()
        assertTrue("${guide.epgMapWrapper.nowMinute} / $clockMinute", guide.epgMapWrapper.nowMinute - clockMinute in 0..1)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue("the once-a-minute redraw is posted again", presenter.handler.hasCallbacks(presenter.refreshRunnable))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue("and again", presenter.handler.hasCallbacks(presenter.refreshRunnable))
    }
}
