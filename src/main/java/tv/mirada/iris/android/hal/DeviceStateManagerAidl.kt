/*
 * Sets the device-enabled flag on a DeviceInfoInterface service by binding to it once per call and
 * suspending until a connection callback resumes with a Result. setDeviceEnabled maps the flag to
 * a mode, 0 for enabled and 1 for disabled, and setMode turns that back into a boolean for
 * manufacturerStatus. Inside the connection the flag is written, read back, and the binding is
 * released. Each failure path resumes with a DeviceStateException instead of throwing.
 */
package tv.mirada.iris.android.hal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import tv.iris.logger.Logger
import tv.mirada.iris.android.hal.DeviceStateErrorType.DEVICE_INFO_SERVICE_DISCONNECTED
import tv.mirada.iris.android.hal.DeviceStateErrorType.VALUE_NOT_SET
import tv.mirada.iris.device.DeviceInfoInterface

class DeviceStateManagerAidl (private val context: Context) : DeviceStateManager {

    override suspend fun setDeviceEnabled(enabled: Boolean): Result<Unit> {
        // Example: enabled false gives mode 1, and setMode passes mode != 1, which is false, on to
        // manufacturerStatus.
        return setMode(if (enabled) 0 else 1)
    }

    /**
     * The coroutine stays suspended until one of the callbacks below or the bindService check
     * resumes it; each call creates a fresh connection and binding.
     */
    private suspend fun manufacturerStatus(enabled: Boolean): Result<Unit> = suspendCancellableCoroutine { continuation ->
        val serviceConnection = object : ServiceConnection {

            override fun onNullBinding(name: ComponentName?) {
                Logger.warning(TAG, "ServiceConnection onNullBinding $name")
                continuation.resume(Result.failure(
                    DeviceStateException(DEVICE_INFO_SERVICE_DISCONNECTED, "ServiceConnection onNullBinding $name")
                ))
            }

            override fun onBindingDied(name: ComponentName?) {
                Logger.warning(TAG, "ServiceConnection onBindingDied $name")
                continuation.resume(Result.failure(
                    DeviceStateException(DEVICE_INFO_SERVICE_DISCONNECTED, "ServiceConnection onBindingDied $name")
                ))
            }

            override fun onServiceDisconnected(name: ComponentName) {
                Logger.warning(TAG, "ServiceConnection onServiceDisconnected $name")
                Logger.error(TAG, "Error connecting to Device Info")
                try {
                    context.unbindService(this)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Logger.warning(TAG, "Exception unbinding service in onServiceDisconnected callback:  $e")
                }
                // Resumes only if no earlier callback, such as onServiceConnected, already resumed
                // the continuation, since resuming a second time throws.
                if (continuation.isActive) continuation.resume(Result.failure(
                    DeviceStateException(
                        DEVICE_INFO_SERVICE_DISCONNECTED,
                        "ServiceConnection onServiceDisconnected $name"
                    )
                ))
            }

            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                Logger.info(TAG, "ServiceConnection onServiceConnected $name")
                val deviceInfoInterface = DeviceInfoInterface.Stub.asInterface(service)

                // Any exception from the binder calls, such as a RemoteException, resumes with
                // DEVICE_INFO_SERVICE_DISCONNECTED carrying the exception text.
                try {
                    Logger.debug(TAG, "deviceInfoInterface.setDeviceEnabled($enabled)")

                    // The value is written and then read back. Success is reported only if the
                    // service now returns it.
                    deviceInfoInterface.isDeviceEnabled = enabled

                    // reads the value back to confirm it was applied
                    if (deviceInfoInterface.isDeviceEnabled == enabled) {
                        continuation.resume(Result.success(Unit))
                    } else {
                        continuation.resume(Result.failure(
                            DeviceStateException(
                                VALUE_NOT_SET,
                                "deviceInfoInterface.isDeviceEnabled doesn't matches the value set"
                            )
                        ))
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    continuation.resume(Result.failure(
                        DeviceStateException(
                            DEVICE_INFO_SERVICE_DISCONNECTED,
                            e.toString()
                        )
                    ))
                }
                // The binding is released after the result is delivered, whichever branch ran; an
                // unbind failure is only logged and does not change the result.
                try {
                    context.unbindService(this)
                } catch (e: Throwable) {
                    Logger.warning(TAG, "Exception unbinding service in onServiceConnected callback:  $e")
                }
            }
        }

        // If the system cannot bind this action, no callback will arrive, so the coroutine must be
        // resumed here or it would stay suspended.
        if (!context.bindService(Intent("tv.mirada.iris.device.DEVICE_INFO"), serviceConnection, Context.BIND_AUTO_CREATE)) {
            continuation.resume(Result.failure(
                DeviceStateException(DEVICE_INFO_SERVICE_DISCONNECTED, "bindService returned false")
            ))
        }
    }

    private suspend fun setMode(mode: Int): Result<Unit> {
        Logger.info(TAG, ">>setMode($mode)")
        Logger.info(TAG, "isDeviceDisabled --> ${mode == 1}")

        // Any Throwable escaping the suspension is returned as a failure Result rather than thrown
        // to the caller.
        val result = try {
            manufacturerStatus(mode != 1)
        } catch (e: Throwable) {
            e.printStackTrace()
            Result.failure(
                DeviceStateException(
                    DEVICE_INFO_SERVICE_DISCONNECTED,
                    e.toString()
                )
            )
        }

        Logger.info(TAG, "<<setMode($mode) finished $result")
        return result
    }

    companion object {
        private const val TAG = "DeviceStateManagerAidl"
    }
}
