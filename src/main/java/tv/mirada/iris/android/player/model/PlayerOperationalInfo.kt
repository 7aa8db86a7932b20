package tv.mirada.iris.android.player.model

import java.util.ArrayList

/** The tracks and the stream of a playback, for its operational report. */
class PlayerOperationalInfo(@JvmField var streamingInfo: StreamingInfo) {
    @JvmField
    var tracks: ArrayList<PlayerTrackInfo> = ArrayList()
}
