package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * One language variant of an asset's texts and images. Mappers read only the first entry of a
 * "loc" list; every key may be absent.
 */
data class LocalizedDataDto(
    @SerializedName("nam")
    val name: String?,

    @SerializedName("tit")
    val title: String?,

    @SerializedName("des")
    val description: String?,

    @SerializedName("sum")
    val summary: String?,

    @SerializedName("pos")
    val poster: ImageDto?
)
