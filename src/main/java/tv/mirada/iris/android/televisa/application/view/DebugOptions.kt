package tv.mirada.iris.android.televisa.application.view

/**
 * Debug switches of the settings' debug section, kept for the app's run.
 */
class DebugOptions {
    /** Whether the player shows its playback information over the video. */
    var playerInfoEnabled: Boolean = false
}
