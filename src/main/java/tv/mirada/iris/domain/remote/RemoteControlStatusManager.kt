package tv.mirada.iris.domain.remote

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import tv.mirada.iris.android.androidinterface.comms.NowPlayingCommandResponse
import tv.mirada.iris.android.androidinterface.model.RemoteCommand
import tv.mirada.iris.android.androidinterface.model.RemoteCommandNowPlaying
import tv.mirada.iris.android.androidinterface.model.STB
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository

/**
 * The remote control of the user's set-top box. Each command goes, in the order given and off the
 * main thread, through the Device service to the box; after each one the box is asked what it plays now and the listeners are
 * told, on the main thread. The box takes commands only from a phone that has paired with it by
 * the PIN that it shows (stbIdChallengeWithPIN); until then it answers none, and the listeners
 * hear null.
 */
class RemoteControlStatusManager private constructor(
    private val worker: Executor,
    private val mainThread: Executor,
) {

    /**
     * Told what the box plays now; null when it didn't answer (no box, not paired or not
     * reachable).
     */
    interface Listener {
        fun onNowPlaying(nowPlaying: NowPlayingCommandResponse?)
    }

    val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    fun play() = send(PLAY, null)

    fun pause() = send(PAUSE, null)

    fun rewind(seconds: Int) = send(REWIND, seconds.toString())

    fun forward(seconds: Int) = send(FORWARD, seconds.toString())

    /**
     * The position is in percent of the programme.
     */
    fun seek(position: Double) = send(SEEK, position.toString())

    fun seekTo(position: Double) = seek(position)

    /**
     * The level runs from 0 to 100.
     */
    fun setVolume(level: Double) = send(VOLUME, level.toString())

    fun toggleMute() = send(MUTE, null)

    /**
     * Tunes the box to the channel.
     */
    fun setChannel(channelId: String) = send(CHANNEL, channelId)

    /** Plays the audio track (its code) on the box. */
    fun setAudioTrack(track: String) = send(AUDIO, track)

    /** Shows the subtitle track (its code, or DISABLED) on the box. */
    fun setSubtitleTrack(track: String) = send(SUBTITLE, track)

    /**
     * Asks the box what it plays now; the listeners hear it (null when it doesn't answer).
     */
    fun refresh() = worker.execute { refreshNowPlaying() }

    /**
     * Shows the box's own progress timer on the TV.
     */
    fun showTimer() = send(TIMER, null)

    /**
     * Types the text into the box's focused field; empty text sends nothing.
     */
    fun sendText(text: String) {
        if (text.isNotEmpty()) send(TEXT, text)
    }

    /**
     * Deletes the last character of the box's focused field.
     */
    fun sendDelete() = send(DELETE, null)

    /**
     * Pairs with the box by the PIN that it shows. The callback hears, on the main thread, whether
     * the box took the PIN; after a pairing the listeners hear what the box plays.
     */
    fun stbIdChallengeWithPIN(pin: String, callback: (Boolean) -> Unit) {
        worker.execute {
            val paired = runCatching { sendNow(PAIR, pin) != null }.getOrDefault(false)
            mainThread.execute { callback(paired) }
            if (paired) refreshNowPlaying()
        }
    }

    private fun send(command: String, value: String?) {
        worker.execute {
            runCatching { sendNow(command, value) }
            refreshNowPlaying()
        }
    }

    /** The box's answer to one command, or null when it refused it or there is no box. */
    private fun sendNow(command: String, value: String?): Any? {
        val stb = findStb() ?: return null
        return devices()?.sendRemoteCommand(buildCommand(RemoteCommand(), stb, command, value))
    }

    private fun refreshNowPlaying() {
        val nowPlaying = runCatching {
            findStb()?.let { stb ->
                devices()?.sendNowPlayingCommand(
                    buildCommand(RemoteCommandNowPlaying(), stb, NOW_PLAYING, null) as RemoteCommandNowPlaying
                )
            }
        }.getOrNull()
        mainThread.execute { listeners.forEach { it.onNowPlaying(nowPlaying) } }
    }

    private fun devices(): DeviceRepository? = AndroidIrisInterface.deviceRepository as DeviceRepository?

    /**
     * The selected box, else the first of the account's devices, loaded here if not yet; null when
     * the account has none. It asks the platform: call it off the main thread.
     */
    fun findStb(): STB? {
        val devices = devices() ?: return null
        val list = devices.getDeviceList() ?: devices.refreshDeviceList().let { devices.getDeviceList() }
        return devices.getStb() ?: list?.devices?.filterIsInstance<STB>()?.firstOrNull()
    }

    companion object {
        const val PAIR = "pair"
        const val PLAY = "play"
        const val PAUSE = "pause"
        const val REWIND = "rewind"
        const val FORWARD = "forward"
        const val SEEK = "seek"
        const val VOLUME = "volume"
        const val MUTE = "mute"
        const val CHANNEL = "channel"
        const val AUDIO = "audio"
        const val SUBTITLE = "subtitle"
        const val TIMER = "timer"
        const val TEXT = "text"
        const val DELETE = "delete"
        const val NOW_PLAYING = "nowplaying"

        private val instance = RemoteControlStatusManager(
            Executors.newSingleThreadExecutor { Thread(it, "remote-control").apply { isDaemon = true } },
            Executor { Handler(Looper.getMainLooper()).post(it) },
        )

        @JvmStatic
        fun getInstance(): RemoteControlStatusManager = instance

        /**
         * Fills the command for the box: its id and address, the command and its value.
         */
        @JvmStatic
        fun buildCommand(command: RemoteCommand, stb: STB, name: String, value: String?): RemoteCommand {
            command.deviceId = stb.id
            command.ipAddress = stb.ipAddress
            command.port = stb.port
            command.command = name
            command.value = value
            return command
        }
    }
}
