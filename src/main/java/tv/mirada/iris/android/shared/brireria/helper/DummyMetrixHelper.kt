/*
 * Provides a do-nothing implementation of MetrixHelperInterface. Every override ignores its
 * arguments and only writes the same debug line under the MetrixHelper tag. Callers can therefore
 * invoke session, playback, error, flush and profile tracking without checking anything first, and
 * no event is ever built or sent.
 */
package tv.mirada.iris.android.shared.brireria.helper

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.player.model.PlayerOperationalUpdateInfo

/**
 * The only state is the constant tag, so any number of instances behave the same and one can be
 * shared freely.
 */
class DummyMetrixHelper : MetrixHelperInterface {
    private val logTag = "MetrixHelper"

    override fun startSession() {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun trackError(errorCode: String, errorMessage: String) {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun stopSession() {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun trackPlaybackStart(informationInactive: Boolean, event: Event?, channel: Channel?) {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun trackOperationalUpdate(info: PlayerOperationalUpdateInfo?) {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun trackPlaybackPosition(position: Long) {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun trackPlaybackEnd() {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun flushEvents() {
        Logger.debug(logTag, "Metrix disabled!")
    }

    override fun trackProfileChange(profileSelected: String?) {
        Logger.debug(logTag, "Metrix disabled!")
    }

}
