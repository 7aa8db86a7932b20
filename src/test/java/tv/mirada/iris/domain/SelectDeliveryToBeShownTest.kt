/*
 * Builds the delivery-selection use case through UseCaseAssembler while the RunningApp rule keeps
 * the app's services up. The tests feed it contents whose deliveries are events, VOD programmes
 * and LiveS programmes placed in minutes around now. In each test every assertion drops the
 * previous winner, which shows the next rank. The lists are shuffled, so their order does not
 * decide the result. With launchContent set, events are ignored and deep-linked VOD and LiveS
 * programmes are ranked by their availability windows.
 */
package tv.mirada.iris.domain

import java.util.Date
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.model.AppDetails
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LiveSProgramme
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.RunningApp
import tv.mirada.iris.assembler.UseCaseAssembler

/**
 * Which delivery of a content the app shows, as UseCaseAssembler builds the use case over the
 * running services.
 */
@RunWith(RobolectricTestRunner::class)
class SelectDeliveryToBeShownTest {

    /**
     * A JUnit rule, so the app runs around each test.
     */
    @get:Rule
    val app = RunningApp()

    /**
     * Read once per test instance, so every at() time counts from the same instant.
     */
    private val now = System.currentTimeMillis()
    /**
     * at(-10) is ten minutes before now; the Long factor keeps large minute counts from
     * overflowing Int.
     */
    private fun at(minutes: Int) = Date(now + minutes * 60_000L)
    /**
     * An event on channel c1 from start to end minutes around now, with its id set on the object
     * as well.
     */
    private fun event(id: String, start: Int, end: Int) = Event(0, id, "c1", at(start), at(end), null).apply { this.id = id }
    private fun content(vararg deliveries: ContentDelivery) = Content().apply { this.deliveries = arrayListOf(*deliveries) }

    @Test
    fun liveThenUpcomingThenVodThenLatestCatchUpThenEarliestStarted() {
        val select = UseCaseAssembler.getSelectDeliveryToBeShownUseCase()
        val live = event("live", -10, 20)
        // Both live events span now, and the preferred flag puts livePreferred ahead of live.
        val livePreferred = event("livePreferred", -5, 25).apply { preferred = true }
        val upcoming = event("upcoming", 60, 90)
        val vod = VODProgramme().apply { id = "vod"; playableList = arrayListOf("stream") }
        val olderCatchUp = event("olderCatchUp", -330, -300).apply { catchUpStartTime = at(-300); catchUpEndTime = at(600) }
        // Both catch-up windows are open until at(600); newerCatchUp ended 60 minutes ago and
        // olderCatchUp 300, and the newer one wins.
        val newerCatchUp = event("newerCatchUp", -90, -60).apply { catchUpStartTime = at(-60); catchUpEndTime = at(600) }
        val earliest = event("earliest", -1000, -900)

        assertSame(livePreferred, select.findDeliveryToBeShown(content(earliest, olderCatchUp, newerCatchUp, vod, upcoming, live, livePreferred)))
        assertSame(upcoming, select.findDeliveryToBeShown(content(earliest, olderCatchUp, newerCatchUp, vod, upcoming)))
        assertSame(vod, select.findDeliveryToBeShown(content(earliest, olderCatchUp, newerCatchUp, vod)))
        assertSame(newerCatchUp, select.findDeliveryToBeShown(content(earliest, olderCatchUp, newerCatchUp)))
        // Out of its catch-up window an ended event only counts by its start.
        newerCatchUp.catchUpEndTime = at(-1)
        olderCatchUp.catchUpEndTime = at(-1)
        // With both windows closed, the earliest start (1000 minutes ago) wins over the later
        // ones.
        assertSame(earliest, select.findDeliveryToBeShown(content(olderCatchUp, earliest, newerCatchUp)))
    }

    @Test
    fun launchContentLooksOnlyAtDeepLinksAndLiveSNeverAtEvents() {
        val select = UseCaseAssembler.getSelectDeliveryToBeShownUseCase()
        val deepLink = AppDetails("app://watch", "d1", "com.partner", null, null)
        // vodNow is available from an hour ago to an hour ahead; vodLater opens only in ten hours.
        val vodNow = VODProgramme().apply { id = "vodNow"; appDetails = deepLink; availabilityStart = at(-60); availabilityEnd = at(60) }
        val vodLater = VODProgramme().apply { id = "vodLater"; appDetails = deepLink; availabilityStart = at(600); availabilityEnd = at(900) }
        val liveS = LiveSProgramme().apply { id = "liveS"; availabilityStart = at(-10); availabilityEnd = at(50) }
        // Available only from 24 hours and 10 minutes from now.
        val tomorrowLiveS = LiveSProgramme().apply { id = "tomorrowLiveS"; availabilityStart = at(24 * 60 + 10); availabilityEnd = at(24 * 60 + 70) }
        val live = event("live", -10, 20)
        fun launch(vararg deliveries: ContentDelivery) = content(*deliveries).apply { launchContent = true }

        // The deep link available now beats both the current LiveS and the live event.
        assertSame(vodNow, select.findDeliveryToBeShown(launch(live, liveS, vodLater, vodNow)))
        assertSame(liveS, select.findDeliveryToBeShown(launch(live, tomorrowLiveS, vodLater, liveS)))
        // A LiveS in the future still beats a deep link outside its window.
        assertSame(tomorrowLiveS, select.findDeliveryToBeShown(launch(live, vodLater, tomorrowLiveS)))
        // A deep link outside its window is the last resort; a live event is never picked.
        assertSame(vodLater, select.findDeliveryToBeShown(launch(live, vodLater)))
        // With only a live event left, nothing is picked and the result is null.
        assertSame(null, select.findDeliveryToBeShown(launch(live)))
    }
}
