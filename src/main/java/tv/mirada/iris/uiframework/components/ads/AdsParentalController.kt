package tv.mirada.iris.uiframework.components.ads

import java.util.Calendar
import java.util.Date
import tv.mirada.iris.domain.GetEpgEventsUseCase
import tv.mirada.iris.domain.parental.ParentalControl

/**
 * Tells whether a banner's channel video may play: not while the channel's current event is
 * blocked by the parental control. Only the guide already loaded is read, so it never blocks.
 */
class AdsParentalController(
    private val parentalControl: ParentalControl,
    private val epgEventsUseCase: GetEpgEventsUseCase
) {

    fun isBlocked(channelId: String?): Boolean {
        if (channelId == null) return false
        val now = Date()
        val grid = epgEventsUseCase.repository.getEventsGridFromCache(channelId, Calendar.getInstance()).value
            ?: return false
        val current = grid.events.firstOrNull { !now.before(it.start) && now.before(it.end) } ?: return false
        return current.content?.let { parentalControl.isBlocked(it) } ?: false
    }
}
