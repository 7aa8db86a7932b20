package tv.mirada.iris.screens.tvepg.model

import android.content.Context
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.screens.tvepg.presenter.EPGPresenter

/**
 * What the guide draws in an event's cell: the event, its title and length, and its state (live,
 * past, unavailable, replayable, recording). One holder is filled in again for every event that
 * is drawn (see EPGMapWrapper).
 */
class EPGEventViewHolder(
    val context: Context,
    val presenter: EPGPresenter
) {

    var event: Event? = null
    var title: String = ""
    var durationMinutes: Int = 0
    var isLive: Boolean = false
    var isUnavailable: Boolean = false
    var canReplay: Boolean = false
    var isSelected: Boolean = false

    /**
     * Drawable resource of the event's recording status, 0 when it has none.
     */
    var recordingStatusIcon: Int = 0

    /**
     * Events at least this long (in minutes) get their time range worked out.
     */
    val minDurationForTimeRange: Int = 30

    /**
     * Whether the event has ended.
     */
    val isPast: Boolean
        get() = event?.hasEnded() ?: false

    /**
     * Whether the event can be started over or watched again.
     */
    val hasStartOver: Boolean
        get() = canReplay
}
