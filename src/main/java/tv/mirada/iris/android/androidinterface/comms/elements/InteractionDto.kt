/*
 * Gson-read input handling: a select payload, one FocusDto per arrow direction, and arun and
 * prerun read into autoRun and preRun. Any missing key stays null.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import com.google.gson.annotations.SerializedName

data class InteractionDto(
    @SerializedName("select")
    var select: SelectDto?,
    @SerializedName("up")
    var up: FocusDto?,
    @SerializedName("down")
    var down: FocusDto?,
    @SerializedName("left")
    var left: FocusDto?,
    @SerializedName("right")
    var right: FocusDto?,
    @SerializedName("arun")
    var autoRun: Boolean?,
    @SerializedName("prerun")
    var preRun: Int?)
