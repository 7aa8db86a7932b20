package unnamed

import tv.mirada.iris.android.televisa.utility.CastSender

/**
 * A step of a CastSender posted to the main thread, chosen by [index]: 0, the device is
 * provisioned; 1, the playback stream is reserved. Once both are done the content is loaded on
 * the cast device and the player is told that casting has started.
 */
class DispatchRunnable(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        val sender = target as CastSender
        when (index) {
            0, 1 -> {
                val helper = sender.contentHelper
                if (helper.provisioned && helper.concurrencyReserved) {
                    helper.castReceiverProxy?.loadMedia(helper.castRequest.build(), null, null)
                    sender.playerListener?.onPlayerEvent()
                }
            }
            else -> throw IllegalArgumentException("Unknown step $index")
        }
    }
}
