/*
 * Groups packages from the upgrade listing under a name and a type string, as one element of
 * ResponseListUpgradePackagesDto.pkt.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions.response

import com.google.gson.annotations.SerializedName

data class PackageListDto(
    @SerializedName("nam")
    val nam: String,
    @SerializedName("typ")
    val typ: String,
    @SerializedName("pks")
    val pks: List<PackageSubscriptionDto>
)
