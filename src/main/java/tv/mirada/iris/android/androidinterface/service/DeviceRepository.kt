/*
 * Declares the device-management contract. It covers OTT and STB provisioning and registration,
 * lookups for the current device, device lists, PVRs and the hardware id, and listener
 * registration. It also sends remote and now-playing commands. Most lookups return nullable
 * values, so a caller must treat null as "nothing available". Provisioning-style calls return a
 * star-projected Result. Because the interface extends three message-sender interfaces, every
 * implementer also receives recording, purchase and subscriber change notifications.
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
import tv.mirada.iris.domain.SondaManager

/**
 * Implementers must also supply the inherited sender callbacks. DeviceServiceStub does this with
 * onPurchasesChanged, onSubscriberChanged and sendMessage.
 */
interface DeviceRepository: RecordingRepository.RecordingsChangedMessageSender,
        PurchaseRepository.PurchasesChangedMessageSender, SubscriptionsService.SubscriberChangedMessageSender {
    fun provisionOttDevice(
        hardwareId: String,
        swappableHardwareId: String,
        existingDevicePrompt: String?
    ): DeviceOttProvisionResponse?

    @Throws(ServiceException::class)
    fun registerStb(stb: STB?, skipReset: String?)

    fun updateStb(stb: STB?)

    fun getHardwareId(): String?

    fun getActivePvr(): PVR?

    fun getCurrentDevice(): Device?

    fun getDeviceList(): DeviceList?

    fun getDevice(deviceId: String): Device?

    fun getDevices(): DeviceList?

    fun getStb(): STB?

    fun getPvrs(): PVRs?

    fun getRecentDevices(): ArrayList<Device>?

    fun updatePvr(device: PVR)

    /**
     * With both Result type arguments star-projected, implementations can narrow the return type,
     * as DeviceServiceStub does with Result<DeviceProvisionError, Nothing?>.
     */
    fun deactivateDevice(prompt: String?): Result<*, *>?

    fun resetProvisioning(): Result<*, *>?

    fun retryProvisioning(): Result<*, *>?

    fun validateDevice(hardwareId: String): Result<*, *>?

    fun updateDeviceIpAddress(ipAddress: String?)

    fun isDeviceRegistered(): Boolean

    fun refreshDeviceList()

    /**
     * Returns a Boolean, so callers can tell whether the listener was added.
     */
    fun addServiceListener(listener: ServiceListener): Boolean

    fun removeServiceListener(listener: ServiceListener)

    fun releaseStb()

    fun sendRemoteCommand(remoteCommand: RemoteCommand?): GenericResponse?

    fun sendNowPlayingCommand(remoteCommandNowPlaying: RemoteCommandNowPlaying?): NowPlayingCommandResponse?

    fun provisionDevice(hardwareId: String, channel: String?): Result<*, *>

    /**
     * An empty companion object, which gives DeviceRepository.Companion as a target for companion
     * extension members.
     */
    companion object

    fun setSondaManager(sondaManager: SondaManager?)
}
