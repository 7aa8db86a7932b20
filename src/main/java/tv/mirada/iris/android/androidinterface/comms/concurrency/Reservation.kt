package tv.mirada.iris.android.androidinterface.comms.concurrency

import java.util.Date

/**
 * A playback reservation that the platform granted: its time to live in seconds as the server
 * gave it ([delay]), its id, and the moment the answer was read.
 */
open class Reservation(
    @JvmField val delay: Int,
    @JvmField val id: String,
    @JvmField val date: Date
)
