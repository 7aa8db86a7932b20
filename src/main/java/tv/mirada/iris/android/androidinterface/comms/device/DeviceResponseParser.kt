package tv.mirada.iris.android.androidinterface.comms.device

import tv.mirada.iris.android.androidinterface.comms.NowPlayingCommandResponse
import tv.mirada.iris.android.androidinterface.model.Device
import tv.mirada.iris.android.androidinterface.model.NPVR
import tv.mirada.iris.android.androidinterface.model.PVR
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.STB
import tv.mirada.iris.android.androidinterface.model.TimeshiftStatus
import java.util.Date

/**
 * Turns the platform's device replies into the model.
 */
class DeviceResponseParser(private val platformConnectionSettings: PlatformConnectionSettings) {

    /**
     * One model device per entry, in the reply's order; null when the reply has no list. The
     * type picks the class: "NPVR", "PVR" and "STB" (in any case) give those boxes, anything
     * else a plain Device.
     */
    fun extractDevices(response: DeviceResponseDto): ArrayList<Device>? {
        val dtos = response.devices ?: return null
        val devices = ArrayList<Device>(dtos.size)
        for (dto in dtos) {
            devices.add(toDevice(dto))
        }
        return devices
    }

    /**
     * The device group as the model keeps it; a blank group is none.
     */
    fun parseDeviceGroup(deviceGroup: String?): String? =
        if (deviceGroup.isNullOrBlank()) null else deviceGroup.trim()

    /**
     * What the box plays, from a reply whose status the caller has checked.
     */
    fun parseNowPlaying(response: DeviceRemoteCommandDto): NowPlayingCommandResponse {
        val status = PlaybackStatus()
        status.speed = response.speed
        status.volume = response.volume
        status.conPos = response.conPos
        response.timeshift?.let { state ->
            status.timeshiftStatus = TimeshiftStatus().apply {
                this.state = TimeshiftStatus.State.valueOf(state)
                availability = TimeshiftStatus.TimeShiftAvailability.AVAILABLE
                tsb = response.end?.let { Date(it) }
            }
            status.isTimeshifted = status.timeshiftStatus.state == TimeshiftStatus.State.TIMESHIFT
        }
        response.start?.let { status.startTimeCatchUp = Date(it) }
        response.end?.let { status.endTimeCatchUp = Date(it) }
        return NowPlayingCommandResponse(response.channelId, status)
    }

    private fun toDevice(dto: DeviceResponseDto.DeviceDto): Device {
        val device = when (dto.type?.uppercase()) {
            "NPVR" -> NPVR()
            "PVR" -> PVR()
            "STB" -> STB()
            else -> Device()
        }
        if (device is STB) {
            device.port = dto.port
        }
        device.id = dto.id
        device.deviceId = dto.deviceId
        device.hardwareId = dto.hardwareId
        device.name = dto.name
        device.label = dto.label
        device.type = dto.type
        device.ipAddress = dto.ipAddress
        device.deviceToken = dto.deviceToken
        device.provisioningToken = dto.provisioningToken
        device.timezone = dto.timezone
        val configuration = dto.configuration
        if (configuration != null) {
            device.configuration = Device.Configuration()
            device.configuration.version = configuration.version
            device.configuration.sondaStatus = configuration.sondaStatus
        }
        return device
    }
}
