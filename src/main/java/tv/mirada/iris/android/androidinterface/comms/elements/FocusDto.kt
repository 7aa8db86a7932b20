/*
 * Gson-read focus target: the JSON key element maps to componentOrdinal and node maps to
 * nodeOrdinal.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import com.google.gson.annotations.SerializedName

data class FocusDto (
    @SerializedName("element")
    var componentOrdinal: Int?,
    @SerializedName("node")
    var nodeOrdinal: Int?)
