/*
 * Holds the body returned for requestListUpgrades: pkt groups PackageListDto entries, each holding
 * PackageSubscriptionDto items; messages and success arrive as strings.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions.response

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

data class ResponseListUpgradePackagesDto(
    @SerializedName("pkt")
    val pkt: List<PackageListDto>,
    @SerializedName("messages")
    val messages: String,
    @SerializedName("success")
    val success: String
) : GenericResponseDto()
