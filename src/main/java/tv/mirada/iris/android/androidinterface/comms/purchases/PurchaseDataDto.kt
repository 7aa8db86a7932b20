package tv.mirada.iris.android.androidinterface.comms.purchases

import com.google.gson.annotations.SerializedName
import tv.mirada.iris.android.androidinterface.comms.commons.CorePackageDto
import tv.mirada.iris.android.androidinterface.comms.commons.DeliveryDto
import tv.mirada.iris.android.androidinterface.comms.commons.PackageDto

/**
 * One purchase, with the keys of the Purchase model. Dates are platform date strings; at most one
 * of event, vod, pack and corePackage is usually set. Every parameter defaults to null, so Gson
 * can use the no-arg constructor.
 */
data class PurchaseDataDto(
    @SerializedName("sys")
    val system: String? = null,

    @SerializedName("purId")
    val purchaseId: String? = null,

    @SerializedName("prdId")
    val productId: String? = null,

    @SerializedName("typ")
    val type: String? = null,

    @SerializedName("dat")
    val date: String? = null,

    @SerializedName("sta")
    val start: String? = null,

    @SerializedName("end")
    val end: String? = null,

    @SerializedName("cst")
    val contentStart: String? = null,

    @SerializedName("cet")
    val contentEnd: String? = null,

    @SerializedName("pri")
    val price: String? = null,

    @SerializedName("ext")
    val externalId: String? = null,

    @SerializedName("eve")
    val event: DeliveryDto? = null,

    @SerializedName("vod")
    val vod: DeliveryDto? = null,

    @SerializedName("pac")
    val pack: PackageDto? = null,

    @SerializedName("cpac")
    val corePackage: CorePackageDto? = null,

    @SerializedName("voucherPrice")
    val voucherPrice: String? = null
)
