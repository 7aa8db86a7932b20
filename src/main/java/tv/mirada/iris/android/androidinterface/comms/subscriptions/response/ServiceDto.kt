/*
 * Holds one entry of PackageSubscriptionDto.ops. bsi is a nullable string while vsi is a nullable
 * Int, so either may be absent independently.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions.response

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.commons.ImageDto

data class ServiceDto(
    @SerializedName("bsi")
    val bsi: String?,
    @SerializedName("img")
    val img: ImageDto,
    @SerializedName("nam")
    val nam: String,
    @SerializedName("typ")
    val typ: String,
    @SerializedName("vsi")
    val vsi: Int?
)
