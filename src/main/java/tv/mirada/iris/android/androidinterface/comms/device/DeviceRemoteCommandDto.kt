package tv.mirada.iris.android.androidinterface.comms.device

import com.google.gson.annotations.SerializedName

/**
 * A set-top box's reply to a now-playing command. A missing "err" leaves errorCode at 0, which
 * means success.
 */
class DeviceRemoteCommandDto {
    @SerializedName("err")
    var errorCode: Short = 0
}
