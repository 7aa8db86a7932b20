/*
 * Implements DeviceRepository with fixed answers and no backend. Lookups return null, except that
 * getRecentDevices returns an empty list and isDeviceRegistered returns false. Every
 * provisioning-style call returns a Result holding DeviceProvisionError.GENERIC_ERROR with a null
 * payload. Commands, updates and change notifications are no-ops. A caller wired to this class
 * therefore sees an unregistered device with no data, and every attempt to provision fails.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.DeviceOttProvisionResponse
import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.NowPlayingCommandResponse
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Device
import tv.mirada.iris.android.androidinterface.model.DeviceList
import tv.mirada.iris.android.androidinterface.model.PVR
import tv.mirada.iris.android.androidinterface.model.RemoteCommand
import tv.mirada.iris.android.androidinterface.model.RemoteCommandNowPlaying
import tv.mirada.iris.android.androidinterface.model.STB
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError
import tv.mirada.iris.domain.SondaManager

class DeviceServiceStub : Service("DeviceServiceStub", 0), DeviceRepository {
    override fun provisionOttDevice(
        hardwareId: String,
        swappableHardwareId: String,
        existingDevicePrompt: String?
    ): DeviceOttProvisionResponse? {
        return null
    }

    /**
     * Never throws the ServiceException the interface declares, so registration quietly does
     * nothing.
     */
    override fun registerStb(stb: STB?, skipReset: String?) = Unit

    override fun updateStb(stb: STB?) = Unit

    override fun getHardwareId(): String? {
        return null
    }

    override fun getActivePvr(): PVR? {
        return null
    }

    override fun getCurrentDevice(): Device? {
        return null
    }

    override fun getDeviceList(): DeviceList? {
        return null
    }

    override fun getDevice(deviceId: String): Device? {
        return null
    }

    override fun getDevices(): DeviceList? {
        return null
    }

    override fun getStb(): STB? {
        return null
    }

    override fun getPvrs(): PVRs? {
        return null
    }

    /**
     * Returns a new empty list on each call instead of null, so callers that loop over recent
     * devices see zero items.
     */
    override fun getRecentDevices(): ArrayList<Device>? {
        return arrayListOf()
    }

    override fun updatePvr(device: PVR) = Unit

    /**
     * Narrows the interface's nullable Result<*, *> to a non-null
     * Result<DeviceProvisionError, Nothing?> whose payload is always null.
     */
    override fun deactivateDevice(prompt: String?): Result<DeviceProvisionError, Nothing?> {
        return Result(DeviceProvisionError.GENERIC_ERROR, null)
    }

    override fun resetProvisioning(): Result<DeviceProvisionError, Nothing?> {
        return Result(DeviceProvisionError.GENERIC_ERROR, null)
    }

    override fun retryProvisioning(): Result<DeviceProvisionError, Nothing?> {
        return Result(DeviceProvisionError.GENERIC_ERROR, null)
    }

    override fun validateDevice(hardwareId: String): Result<DeviceProvisionError, Nothing?> {
        return Result(DeviceProvisionError.GENERIC_ERROR, null)
    }

    override fun updateDeviceIpAddress(ipAddress: String?) = Unit

    /**
     * false matches the null results from getHardwareId and getCurrentDevice.
     */
    override fun isDeviceRegistered(): Boolean {
        return false
    }

    override fun refreshDeviceList() = Unit

    override fun releaseStb() = Unit

    override fun sendRemoteCommand(remoteCommand: RemoteCommand?): GenericResponse? {
        return null
    }

    override fun sendNowPlayingCommand(remoteCommandNowPlaying: RemoteCommandNowPlaying?): NowPlayingCommandResponse? {
        return null
    }

    /**
     * The interface declares this return type as non-null. Even so, the stub returns GENERIC_ERROR
     * here, so any caller that provisions through it reads an error.
     */
    override fun provisionDevice(hardwareId: String, channel: String?): Result<DeviceProvisionError, Nothing?> {
        return Result(DeviceProvisionError.GENERIC_ERROR, null)
    }

    override fun setSondaManager(sondaManager: SondaManager?) = Unit

    /**
     * The change-notification callbacks inherited through DeviceRepository do nothing, so those
     * notifications are dropped.
     */
    override fun onPurchasesChanged() = Unit

    override fun onSubscriberChanged() = Unit

    override fun sendMessage(message: String) = Unit
}
