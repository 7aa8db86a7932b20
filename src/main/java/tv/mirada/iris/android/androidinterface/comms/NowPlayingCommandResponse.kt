package tv.mirada.iris.android.androidinterface.comms

/**
 * The set-top box's reply to a now-playing command.
 */
class NowPlayingCommandResponse : GenericResponse()
