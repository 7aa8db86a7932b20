package tv.mirada.iris.android.androidinterface.comms.device

import com.google.gson.annotations.SerializedName

/**
 * A set-top box's reply to a now-playing command. A missing "err" leaves errorCode at 0, which
 * means success; the rest tells what the box plays: the channel, the speed (0 paused, 1 normal),
 * the volume and the position in percent of the programme, with the programme's time-shift state and
 * times.
 */
class DeviceRemoteCommandDto {
    @SerializedName("err")
    var errorCode: Short = 0

    @SerializedName("channelId")
    var channelId: String? = null

    @SerializedName("speed")
    var speed: Double = 0.0

    @SerializedName("volume")
    var volume: Double? = null

    @SerializedName("conPos")
    var conPos: Double = 0.0

    /** LIVE or TIMESHIFT: whether the box plays live or from its time-shift buffer; null when it doesn't say. */
    @SerializedName("timeshift")
    var timeshift: String? = null

    /** Start and end of the programme that the box plays, in epoch milliseconds. */
    @SerializedName("start")
    var start: Long? = null

    @SerializedName("end")
    var end: Long? = null
}
