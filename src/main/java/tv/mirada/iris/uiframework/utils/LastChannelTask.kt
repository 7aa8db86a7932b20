package tv.mirada.iris.uiframework.utils

import android.os.Handler
import android.os.Looper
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

    private val handler = Handler(Looper.getMainLooper())

    private companion object
}
