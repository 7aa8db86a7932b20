/*
 * Holds one package from the upgrade listing, nested in PackageListDto.pks, with ServiceDto
 * entries and name/value details. Only ops is typed nullable, yet Gson bypasses the constructor,
 * so any absent key still leaves null.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions.response

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.commons.ImageDto

data class PackageSubscriptionDto(
    @SerializedName("img")
    val img: ImageDto,
    @SerializedName("iru")
    val iru: Boolean,
    @SerializedName("ldes")
    val ldes: String,
    @SerializedName("opd")
    val opd: List<PackageSubscriptionDetailsDto>,
    @SerializedName("opi")
    val opi: String,
    @SerializedName("ops")
    val ops: List<ServiceDto>?,
    @SerializedName("pri")
    val pri: String,
    @SerializedName("sdes")
    val sdes: String,
    @SerializedName("tit")
    val tit: String,
    @SerializedName("typ")
    val typ: String
)
