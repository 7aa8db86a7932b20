package tv.mirada.iris.domain

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.IrisPlatform
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.RunningApp

/**
 * Start-over: when the app offers it (StartoverChecker, as AndroidIrisInterface holds it) and how far
 * back and forward a start-over playout reaches (StartOverAvailabilityUseCase).
 */
@RunWith(RobolectricTestRunner::class)
class StartOverTest {

    @get:Rule
    val app = RunningApp()

    private val minute = 60_000L

    @Test
    fun startOverNeedsTheEventsFlagThePlatformsEventServiceAndAContentNotBlockedForLive() {
        val checker = AndroidIrisInterface.startoverChecker
        val event = Event().apply { startOverAvailable = true; content = Content() }
        assertFalse(checker.check(null, event, null).blocked)
        // The delivery stands in for a missing event when it is one.
        assertFalse(checker.check(null, null, event).blocked)
        assertTrue(checker.check(null, null, null).blocked)
        assertTrue(checker.check(null, Event(), null).blocked)
        // The event's own content counts when none is given, and a given one wins over it.
        event.content.liveBlocked = true
        assertTrue(checker.check(null, event, null).blocked)
        assertFalse(checker.check(Content(), event, null).blocked)
        event.content.liveBlocked = false
        val platform = AndroidIrisInterface.irisPlatform
        AndroidIrisInterface.irisPlatform = IrisPlatform("0", null, "off", null, null, null, null)
        try {
            assertTrue(checker.check(null, event, null).blocked)
        } finally {
            AndroidIrisInterface.irisPlatform = platform
        }
    }

    @Test
    fun theWindowReachesBackTheTimeshiftButNotBeforeTheEventAndEndsAtThePaddedEnd() {
        val now = System.currentTimeMillis()
        // Started 30 minutes ago, ends in 30; one minute of pre-padding and two of post-padding.
        val event = Event().apply { start = Date(now - 30 * minute); end = Date(now + 30 * minute) }
        val playable = Playable("http://cdn/live.m3u8", "HLS", null).apply { prePadding = 60; postPadding = 120; timeshiftDuration = 600 }
        val window = StartOverAvailabilityUseCase(event, playable, 7200)
        // Offsets count from the padded start (31 minutes ago).
        assertEquals(63 * minute, window.getMaxTime())
        assertEquals(31 * minute.toDouble(), window.getCurTime().toDouble(), 2000.0)
        assertEquals(21 * minute.toDouble(), window.getMinTime().toDouble(), 2000.0)
        assertEquals(21 * minute.toDouble(), window.getBaseTime().toDouble(), 2000.0)
        // Without its own timeshift the default (two hours) reaches past the start: the base is the event's start.
        playable.timeshiftDuration = null
        assertEquals(0L, window.getMinTime())
        assertEquals(minute, window.getBaseTime())
        // An event that ended long ago plays from its padded end at most.
        event.start = Date(now - 180 * minute); event.end = Date(now - 120 * minute)
        assertEquals(63 * minute, window.getCurTime())
    }
}
