/*
 * Gson model of tracking data; JSON key extId fills externalId, and absent keys stay null.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import com.google.gson.annotations.SerializedName

data class TrackingInfoDto(
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("extId")
    val externalId: String? = null,
)
