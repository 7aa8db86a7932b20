package tv.mirada.iris.android.androidinterface.comms

import tv.mirada.iris.android.androidinterface.model.PlaybackStatus

/**
 * The set-top box's reply to a now-playing command: the channel it shows (null for none) and how
 * it plays it.
 */
class NowPlayingCommandResponse(
    @JvmField val channelId: String?,
    @JvmField val playbackStatus: PlaybackStatus,
) : GenericResponse()
