/*
 * Bridges the AudioManager suspend API to an AudioInterface binder service, translating between
 * the service's integer codes and the OutputType and OutputMode enums. Once a caller binds
 * mConnection and the service connects, the binder is stored and the current mode is read once and
 * announced through the context. Each public method delegates to a private coroutineScope helper.
 * The helper calls the binder, turns any exception into a printed stack trace and a false or null
 * result, and, for setters, reads the value back to confirm it.
 */
package tv.mirada.iris.android.hal

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import tv.mirada.iris.device.AudioInterface

internal class AudioManagerAidl(private val context: Context) : AudioManager {

    private lateinit var deviceInfoInterface: AudioInterface

    /**
     * Nothing in this class binds this connection. Until onServiceConnected runs,
     * deviceInfoInterface is uninitialized, so every helper's binder call throws and the helper
     * returns false or null.
     */
    val mConnection = object : ServiceConnection {
        override fun onServiceDisconnected(componentName: ComponentName?) = Unit

        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            deviceInfoInterface = AudioInterface.Stub.asInterface(iBinder)
            GlobalScope.launch {
                val audioMode = try {
                    deviceInfoInterface.audioMode
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // A null mode or a code outside outputModes, such as 3, ends the launch without
                // any notification.
                val audioOutputMode = outputModes[audioMode] ?: return@launch
                context.notifyAudioOutputModesChanged(audioOutputMode)
            }
        }
    }

    override suspend fun setAudioOutputMode(
        outputType: AudioManager.OutputType,
        outputMode: AudioManager.OutputMode?
    ) = setAudioOutputModeAsync(outputType, outputMode)

    override suspend fun setAudioDelay(delay: Int) = setAudioDelayAsync(delay)

    override suspend fun getAudioOutputMode(outputType: AudioManager.OutputType) =
            getAudioOutputModeAsync(outputType)

    override suspend fun getAudioDelay() = getAudioDelayAsync()

    private suspend fun setAudioOutputModeAsync(
        outputType: AudioManager.OutputType,
        outputMode: AudioManager.OutputMode?
    ) = coroutineScope {
        try {
            // The enums are turned back into codes by searching the maps for the entry with an
            // equal value, so SPDIF gives 1 and PASSTHROUGH gives 1. A null outputMode matches no
            // entry, so error() throws and the catch returns false.
            deviceInfoInterface.setAudioMode(outputTypes.entries.firstOrNull { it.value == outputType }?.key
                    ?: error("Missing AUDIO output type"),
            outputModes.entries.firstOrNull { it.value == outputMode }?.key ?: error("Missing AUDIO output mode"))
            // reads the mode back to confirm it was applied
            getAudioOutputMode(outputType) == outputMode
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private suspend fun getAudioOutputModeAsync(outputType: AudioManager.OutputType) = coroutineScope {
        try {
            val mode = deviceInfoInterface.audioMode
            outputModes[mode]
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private suspend fun setAudioDelayAsync(delay: Int) = coroutineScope {
        try {
            deviceInfoInterface.setAudioDelay(delay)
            // True only if the service reports back exactly the delay written; a null read-back
            // also compares unequal.
            getAudioDelay() == delay
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private suspend fun getAudioDelayAsync() = coroutineScope {
        try {
            deviceInfoInterface.audioDelay
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        // keys are the audio service's output mode codes
        private val outputModes = mapOf(
                0 to AudioManager.OutputMode.DECODE,
                1 to AudioManager.OutputMode.PASSTHROUGH,
                2 to AudioManager.OutputMode.AUTOMATIC
        )

        // keys are the audio service's output type codes
        private val outputTypes = mapOf(
                0 to AudioManager.OutputType.HDMI,
                1 to AudioManager.OutputType.SPDIF,
                2 to AudioManager.OutputType.ANALOG_STEREO,
                3 to AudioManager.OutputType.ANALOG_STEREO_RF,
                4 to AudioManager.OutputType.ANALOG_MULTICHANNEL
        )
    }
}
