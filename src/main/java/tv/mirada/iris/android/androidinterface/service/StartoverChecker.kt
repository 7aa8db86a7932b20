package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.uiframework.core.CapabilityDecisions

/**
 * Decides whether a live event can be watched again from its beginning (start-over).
 */
class StartoverChecker {

    /** The answer of [check]: [blocked] when start-over is not offered. */
    class Result(@JvmField val blocked: Boolean)

    /**
     * Start-over is offered when the platform offers it, the event (or the delivery, when it is an
     * event) has it, and the content is not blocked for live seeking.
     */
    fun check(content: Content?, event: Event?, delivery: ContentDelivery?): Result {
        val liveEvent = event ?: delivery as? Event
        val liveContent = content ?: liveEvent?.content
        val allowed = liveEvent != null
                && liveEvent.startOverAvailable
                && CapabilityDecisions.getInstance().isStartOverEnabled()
                && liveContent?.liveBlocked != true
        return Result(!allowed)
    }
}
