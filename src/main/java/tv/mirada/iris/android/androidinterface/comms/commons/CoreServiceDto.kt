package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * A core service (a subscription offer) with its packages.
 */
data class CoreServiceDto(
    @SerializedName("id")
    val id: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("packages")
    val packages: List<CorePackageDto>?,

    @SerializedName("logo")
    val logo: ImageLinkDto?
)
