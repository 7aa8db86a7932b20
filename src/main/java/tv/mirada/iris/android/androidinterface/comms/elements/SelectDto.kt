package tv.mirada.iris.android.androidinterface.comms.elements

import com.google.gson.annotations.SerializedName

/**
 * The select part of an interaction. A missing "action" key leaves action null.
 */
data class SelectDto(
    @SerializedName("action")
    val action: String?)
