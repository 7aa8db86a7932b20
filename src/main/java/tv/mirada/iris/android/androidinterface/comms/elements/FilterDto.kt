package tv.mirada.iris.android.androidinterface.comms.elements

import com.google.gson.annotations.SerializedName

/**
 * A filter of a matrix or tab bar as the server sends it. Any missing key stays null.
 */
data class FilterDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("isOptional")
    val isOptional: Boolean?,
    @SerializedName("defaultValue")
    val defaultValue: String?,
    @SerializedName("values")
    val values: List<ValueDto>?,
    @SerializedName("localisations")
    val localisations: List<LocalisationDto>?) {

    data class ValueDto(
        @SerializedName("id")
        val id: String?,
        @SerializedName("value")
        val value: String?,
        @SerializedName("localisations")
        val localisations: List<LocalisationDto>?)

    data class LocalisationDto(
        @SerializedName("label")
        val label: String?)
}
