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
}
