package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * A package of products and VOD programmes. startDate and endDate are platform date strings; the
 * first localized entry, when present, supplies name, description and poster.
 */
data class PackageDto(
    @SerializedName("id")
    val id: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("category")
    val category: String?,

    @SerializedName("code")
    val code: String?,

    @SerializedName("externalId")
    val externalId: String?,

    @SerializedName("provider")
    val provider: String?,

    @SerializedName("rank")
    val rank: Int?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("startDate")
    val startDate: String?,

    @SerializedName("endDate")
    val endDate: String?,

    @SerializedName("products")
    val products: List<ProductDto>?,

    @SerializedName("programmes")
    val programmes: List<DeliveryDto>?,

    @SerializedName("loc")
    val localizedData: List<LocalizedDataDto>?
)
