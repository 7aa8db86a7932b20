package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * A package of a core service. level is a PackageLevelType name in any case.
 */
data class CorePackageDto(
    @SerializedName("id")
    val id: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("level")
    val level: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("code")
    val code: String?,

    @SerializedName("externalId")
    val externalId: String?,

    @SerializedName("logos")
    val logos: LogosDto?
) {

    /**
     * Gson builds this without the constructor, so a missing "logo" leaves logo null despite its
     * type.
     */
    data class LogosDto(
        @SerializedName("logo")
        val logo: ImageLinkDto
    )
}
