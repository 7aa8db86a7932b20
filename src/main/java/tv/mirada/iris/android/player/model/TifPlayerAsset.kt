package tv.mirada.iris.android.player.model

import android.net.Uri
import tv.mirada.iris.android.player.Player

/**
 * A broadcast channel, tuned through the TV input [tunerType] at [assetUri]. The TV input's events
 * land here: [onVideoUnavailable] holds the signal status while the video is missing (null once it
 * plays), [onError] the last failure of the TV input.
 */
class TifPlayerAsset(val tunerType: String, val assetUri: Uri) : PlayerAsset() {
    var onVideoUnavailable: Player.SignalStatus? = null
    var onError: Exception? = null
}
