package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * A product that sells a delivery or package. type is "VOD", "PACKAGE", "PPV" or another name;
 * dates are platform date strings. Any entitlement object, whatever its content, marks the product
 * as entitled; available marks one on offer (a title is downloaded through such a product).
 */
data class ProductDto(
    @SerializedName("id")
    val id: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("packageId")
    val packageId: String?,

    @SerializedName("parentId")
    val parentId: String?,

    @SerializedName("eventStart")
    val eventStart: String?,

    @SerializedName("eventEnd")
    val eventEnd: String?,

    @SerializedName("duration")
    val duration: Int?,

    @SerializedName("rentalPeriod")
    val rentalPeriod: Int?,

    @SerializedName("price")
    val price: Double?,

    @SerializedName("validFrom")
    val validFrom: String?,

    @SerializedName("validTo")
    val validTo: String?,

    @SerializedName("coreService")
    val coreService: CoreServiceDto?,

    @SerializedName("loc")
    val localizedData: List<LocalizedDataDto>?,

    @SerializedName("entitlement")
    val entitlement: Any?,

    @SerializedName("available")
    val available: Boolean?
)
