package tv.mirada.iris.uiframework.utils

import android.os.Handler
import android.os.Looper
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.domain.GetAllChannelsUseCase
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.domain.profile.LastZappedChannelUseCase

/**
 * Holds a main-looper handler, so anything posted through it runs on the main thread.
 */
class LastChannelTask(
    val parentalControl: ParentalControl?,
    val lastZappedChannelUseCase: LastZappedChannelUseCase,
    val getAllChannelsUseCase: GetAllChannelsUseCase?
) {

    val handler = Handler(Looper.getMainLooper())

    /**
     * Keeps [channelId], watched for a while, at the front of the profile's zapping history,
     * unless it is no longer among all channels or parental control blocks [event].
     */
    fun execute(channelId: String, event: Event?) {
        if (getAllChannelsUseCase?.getChannels()?.findChannelById(channelId) == null) return
        if (event != null && parentalControl?.isBlocked(event) == true) return
        lastZappedChannelUseCase.setLastZappedChannel(channelId, true)
    }

    private companion object
}
