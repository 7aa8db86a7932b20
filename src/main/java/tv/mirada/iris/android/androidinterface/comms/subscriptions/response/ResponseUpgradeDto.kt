/*
 * Holds the body returned for requestUpgrade; both fields are nullable, so callers must handle a
 * missing messages or success.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions.response

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

data class ResponseUpgradeDto(
    @SerializedName("messages")
    val messages: String?,
    @SerializedName("success")
    val success: String?
) : GenericResponseDto()
