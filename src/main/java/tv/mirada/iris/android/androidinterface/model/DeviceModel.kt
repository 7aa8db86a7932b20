package tv.mirada.iris.android.androidinterface.model

import java.io.Serializable

/**
 * One row of the device management screen. name falls back to the owner's first and last name;
 * daysLeft is the remaining cooldown and sessions the number of open playback sessions.
 */
data class DeviceModel(
    val id: String,
    val deviceId: String,
    val hardwareId: String,
    val name: String?,
    val firstName: String?,
    val lastName: String?,
    val daysLeft: Int,
    val sessions: Int,
    val isPlaying: Boolean,
    val paused: Boolean,
    val isReserved: Boolean
) : Serializable
