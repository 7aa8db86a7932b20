package tv.mirada.iris.android.player

/**
 * A feature a player exposes beside playback (advertisements, thumbnails); the player hands them
 * out through getControl and releases them with itself.
 */
interface PlayerControl {

    fun release()
}
