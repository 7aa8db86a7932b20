package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.Service

/**
 * Provisioning of the user's devices, through the device service.
 */
class DeviceProvisionUseCase(private val deviceRepository: Service?) {

    /**
     * The provisioning operations, on the device service given at construction.
     */
    val provisionService: ProvisionService
        get() = ProvisionService(deviceRepository as DeviceRepository)

    class ProvisionService(private val deviceRepository: DeviceRepository) {

        /**
         * Unprovisions the device [deviceId] from the user's account. Runs the request on the
         * calling thread.
         */
        fun unprovisionDevice(deviceId: String): Result<*, *> =
            deviceRepository.deactivateDevice(deviceId)
                ?: Result<DeviceProvisionError, Any>(-1, -1, DeviceProvisionError.GENERIC_ERROR)
    }
}
