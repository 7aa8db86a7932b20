/*
 * Plain JVM tests, with no Robolectric, of the backoff delay calculators, the elements page
 * refresh times and the two in-memory caches. Each calculator keeps its own position between
 * calls, so the order of the nextDelay calls matters.
 */
package tv.mirada.iris.android.androidinterface.util

import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.utilities.SystemCurrentTime

/** The retry delays, the pages' refresh times and the in-memory caches that the services use. */
class CalculatorsAndCachesTest {

    /**
     * This collects n successive nextDelay results, advancing the calculator's position n times.
     */
    private fun BackoffPolicyDelayCalculator.next(n: Int) = List(n) { nextDelay() }

    /**
     * This converts minutes to milliseconds: 5 becomes 300000.
     */
    private fun minutes(vararg m: Long) = m.map { TimeUnit.MINUTES.toMillis(it) }

    @Test
    fun backoffHandsOutTheIntervalsInOrderRepeatingTheLastUntilTheRetriesRunOut() {
        // The guide's per-channel backoff: three retries of 5, 10, 25 and 50 minutes.
        val guide = BackoffPolicyDelayCalculatorImpl(3, minutes(5, 10, 25, 50).toLongArray())
        // After three retries the fourth call gives −1, so the 50-minute interval is never handed
        // out.
        assertEquals(minutes(5, 10, 25) + -1L, guide.next(4))
        // retryCount stays at 3 even after the fourth call.
        assertEquals(3, guide.retryCount())
        // The home page's: one 10-minute interval, retried for ever.
        val home = BackoffPolicyDelayCalculatorImpl(Int.MAX_VALUE, minutes(10).toLongArray())
        // With one interval and no retry limit, every call gives 10 minutes.
        assertEquals(minutes(10, 10, 10), home.next(3))
    }

    @Test
    fun backoffDoublesFromTwoSecondsAndStartsAgainAfterAReset() {
        val backoff = BackoffPolicyDelayCalculatorImpl()
        // The default delays double from 2000 ms five times, 2000 to 32000, and the sixth call
        // gives −1.
        assertEquals(listOf(2000L, 4000L, 8000L, 16000L, 32000L, -1L), backoff.next(6))
        backoff.reset()
        assertEquals(0, backoff.retryCount())
        // After reset, the delay is back to the first one, 2000 ms.
        assertEquals(2000L, backoff.delay())
    }

    @Test
    fun aPageWithoutExpiryIsDueAtOnce() {
        // A page without an expiry gets the epoch, a time already past, so it is due at once.
        assertEquals(Date(0), ElementsRefreshCalculatorImpl("hw-a").refreshTime(ElementsPage("p", "p", "P", emptyList(), null)))
    }

    @Test
    fun aPageIsRefreshedWithinFiveMinutesAfterItsExpiryAtATimeSetByTheDevice() {
        val expiry = Date(1_800_000_000_000)
        val page = ElementsPage("p", "p", "P", emptyList(), expiry)
        val a = ElementsRefreshCalculatorImpl("hw-a").refreshTime(page).time
        // The refresh falls between 0 and 299999 ms after the expiry.
        assertTrue(a - expiry.time in 0 until TimeUnit.MINUTES.toMillis(5))
        // The same device id gives the same time, and the next line shows "hw-b" gives a different
        // one.
        assertEquals(a, ElementsRefreshCalculatorImpl("hw-a").refreshTime(page).time)
        assertNotEquals(a, ElementsRefreshCalculatorImpl("hw-b").refreshTime(page).time)
    }

    @Test
    fun lruCacheDropsTheLeastRecentlyUsedEntryFirst() {
        val cache = LruCache<String, Int>(2)
        cache.put("a", 1)
        cache.put("b", 2)
        // Reading "a" makes "b" the least recently used entry, so putting "c" into the two-slot
        // cache evicts "b".
        cache.get("a")
        cache.put("c", 3)
        assertEquals(listOf(1, null, 3), listOf("a", "b", "c").map { cache.get(it) })
    }

    @Test
    fun tlruEntriesExpireOnlyWhileTheClockIsReliable() {
        // A clock that reads 1000 and trusts times from 2000 on, so until it is moved it is unreliable.
        var now = 1000L
        // currentTimeMillis reads the mutable now variable, so the test can move the clock.
        val clock = object : SystemCurrentTime(2000) { override fun currentTimeMillis() = now }
        val cache = TlruCache<String, Int>(clock, 10)
        // The entry expired at 500, before the clock's 1000, yet it is still returned while the
        // clock is unreliable.
        cache.put("a", 1, Date(500))
        assertEquals(1, cache.get("a"))
        now = 2000
        // Once the clock reaches 2000 it is trusted, and the expired entry gives null.
        assertNull(cache.get("a"))
    }
}
