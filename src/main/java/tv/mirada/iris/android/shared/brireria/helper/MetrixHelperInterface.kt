package tv.mirada.iris.android.shared.brireria.helper

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.player.model.PlayerOperationalUpdateInfo

/**
 * What a player reports to the metrics service; DummyMetrixHelper is the one that reports nothing.
 */
interface MetrixHelperInterface {
    fun startSession()
    fun trackError(errorCode: String, errorMessage: String)
    fun stopSession()
    fun trackPlaybackStart(informationInactive: Boolean, event: Event?, channel: Channel?)
    fun trackOperationalUpdate(info: PlayerOperationalUpdateInfo?)
    fun trackPlaybackPosition(position: Long)
    fun trackPlaybackEnd()
    fun flushEvents()
    fun trackProfileChange(profileSelected: String?)

    /** Reports a pause of the playback ([reason] may be null); one pause counts until the next stop. */
    fun reportPause(reason: String?) {
        MetrixHelper.paused = true
    }

    /** Reports that a live playback was paused (it leaves the live point). */
    fun reportLivePause() = reportPause(null)

    /** Reports that the playback was stopped. */
    fun reportStop() {
        MetrixHelper.paused = false
        trackPlaybackEnd()
    }
}
