package tv.mirada.iris.android.androidinterface.util

import java.util.Date
import java.util.concurrent.TimeUnit

import tv.mirada.iris.android.androidinterface.model.ElementsPage

/**
 * Works out when a page is refreshed: at its expiry plus a delay of up to five minutes that
 * depends only on [hardwareId], so devices don't all ask at the same moment. A page without
 * expiry is due at once.
 */
class ElementsRefreshCalculatorImpl(private val hardwareId: String?) {

    fun refreshTime(page: ElementsPage): Date {
        val expiry = page.expiry ?: return Date(0)
        return Date(expiry.time + spread())
    }

    private fun spread(): Long =
        Math.floorMod((hardwareId ?: "").hashCode().toLong(), MAX_SPREAD)

    private companion object {
        val MAX_SPREAD = TimeUnit.MINUTES.toMillis(5)
    }
}
