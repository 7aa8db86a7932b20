/*
 * Turns a channel, content, recording or delivery into a PLAY remote command for the account's
 * set-top box and sends it from a background executor. Each public constructor reduces its item to
 * a parameter name, an id and an optional payload, then delegates to the private constructor. The
 * init block does all the work, so building an instance is the call that sends. The device
 * repository is looked up again at each use, and each outcome is handed back through post on the
 * main thread.
 */
package tv.mirada.iris.android.androidcomponents.watchontv

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RemoteCommand
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.assembler.Assemblers

/**
 * Sends what the phone plays (a channel, a content, a recording or a delivery) to the user's
 * set-top box, which then plays it on the TV. The request is made in the background as soon as
 * the use case is built; [listener] hears on the main thread whether the box took it.
 */
class WatchOnTvUseCase private constructor(
    private val fragment: Fragment,
    private val listener: WatchOnTvHelperCompletionListener,
    parameter: String,
    value: String?,
    payload: String?
) {

    /**
     * Called on the main thread, and only while the fragment is still added; otherwise neither
     * method runs.
     */
    interface WatchOnTvHelperCompletionListener {
        fun onWatchOnTvCompleted()

        fun onWatchOnTvFailed()
    }

    /**
     * A channel's session settings go as their own toString text, without the key=value payload
     * used for recordings and deliveries.
     */
    constructor(fragment: Fragment, channel: Channel, sessionSettings: SessionSettings?, listener: WatchOnTvHelperCompletionListener) :
        this(fragment, listener, PARAMETER_CHANNEL, channel.id, sessionSettings?.toString())

    constructor(fragment: Fragment, content: Content, listener: WatchOnTvHelperCompletionListener) :
        this(fragment, listener, PARAMETER_CONTENT, content.id, null)

    /**
     * Recordings always send startOver=true; a null recording id reaches init as a null value and
     * fails there.
     */
    constructor(
        fragment: Fragment,
        recording: Recording,
        listener: WatchOnTvHelperCompletionListener,
        sessionSettings: SessionSettings?,
        bookmarkTag: String?
    ) : this(fragment, listener, PARAMETER_RECORDING, recording.id?.toString(), payload(sessionSettings, bookmarkTag, true))

    constructor(
        fragment: Fragment,
        delivery: ContentDelivery,
        listener: WatchOnTvHelperCompletionListener,
        sessionSettings: SessionSettings?,
        bookmarkTag: String?,
        startOver: Boolean
    ) : this(fragment, listener, PARAMETER_DELIVERY, delivery.id, payload(sessionSettings, bookmarkTag, startOver))

    init {
        val stb = deviceRepository()?.getStb()
        // A missing id fails just like a missing box, and no command is sent; the failure is still
        // posted rather than called, so the listener never runs inside the constructor.
        if (stb == null || value == null) {
            Logger.warning(TAG, "No set-top box to watch $parameter $value on")
            post { listener.onWatchOnTvFailed() }
        } else {
            val command = RemoteCommand().apply {
                deviceId = stb.id
                ipAddress = stb.ipAddress
                port = stb.port
                this.command = COMMAND_PLAY
                this.parameter = parameter
                this.value = value
                this.payload = payload
            }
            Assemblers.miradaExecutor.execute {
                val sent = try {
                    // Success means only that the repository returned a non-null result; if the
                    // repository is gone by now, the result is false.
                    deviceRepository()?.sendRemoteCommand(command) != null
                } catch (t: Throwable) {
                    Logger.warning(TAG, "Watch on TV failed: $t")
                    false
                }
                post { if (sent) listener.onWatchOnTvCompleted() else listener.onWatchOnTvFailed() }
            }
        }
    }

    /** Tells the listener while the fragment is still added. */
    private fun post(action: () -> Unit) {
        // Whether the fragment is added is checked when the message runs, not when it is posted.
        Handler(Looper.getMainLooper()).post {
            if (fragment.isAdded) action()
        }
    }

    companion object {
        private const val TAG = "WatchOnTvUseCase"
        private const val COMMAND_PLAY = "PLAY"
        private const val PARAMETER_CHANNEL = "channel"
        private const val PARAMETER_CONTENT = "content"
        private const val PARAMETER_RECORDING = "recording"
        private const val PARAMETER_DELIVERY = "delivery"

        /**
         * as? gives null when the interface's repository is not a DeviceRepository, which callers
         * treat as having no box.
         */
        private fun deviceRepository(): DeviceRepository? = AndroidIrisInterface.deviceRepository as? DeviceRepository

        /**
         * For example, null settings, bookmark "b1" and startOver false give
         * "settings=;bookmark=b1;startOver=false".
         */
        private fun payload(sessionSettings: SessionSettings?, bookmarkTag: String?, startOver: Boolean): String =
            "settings=${sessionSettings ?: ""};bookmark=${bookmarkTag ?: ""};startOver=$startOver"

        /** Watching on TV needs a set-top box registered to the user. */
        @JvmStatic
        fun isEnabled(): Boolean = deviceRepository()?.getStb() != null
    }
}
