/*
 * Gson-mapped name and value of a single header; both may be null.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import com.google.gson.annotations.SerializedName

data class HeaderDto(
    @SerializedName("name") val name: String?,
    @SerializedName("value") val value: String?
)
