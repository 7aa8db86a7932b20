package tv.mirada.iris.uiframework.domain

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity

/**
 * An event as the extended info shows it: the event with its channel, whether that channel is
 * available to the user, where the event stands in time, and its recording (or, when it has
 * none, a recording of its content).
 */
class InfoEvent {

    lateinit var event: Event

    @JvmField
    var channel: Channel? = null

    @JvmField
    var channelAvailable: Boolean = false

    @JvmField
    var state: State? = null

    @JvmField
    var recordingEntity: RecordingEntity? = null

    @JvmField
    var scheduledRecording: Recording? = null

    enum class State {
        LIVE,
        ABOUT_TO_START,
        FUTURE,
        PAST
    }
}
