package tv.mirada.iris.android.player.exoplayer

import tv.mirada.iris.android.player.Player

/**
 * Tells [listener] the player's current tracks; posted to the main thread after the tracks
 * change. [reason] says what changed them.
 */
internal class TrackChangeNotifier(
    private val listener: Player.Listener,
    private val player: ExoPlayer,
    private val reason: Int
) : Runnable {

    override fun run() {
        listener.onTracksChanged(player.tracks)
    }
}
