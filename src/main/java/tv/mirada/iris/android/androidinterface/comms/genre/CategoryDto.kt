/*
 * Gson shape of one category: short JSON keys map to a name, adult flag, localised names, genres
 * and containers, all nullable.
 */
package tv.mirada.iris.android.androidinterface.comms.genre

import com.google.gson.annotations.SerializedName

data class CategoryDto(
    @SerializedName("nam")
    val name: String?,

    @SerializedName("adult")
    val isAdult: Boolean?,

    @SerializedName("loc")
    val localisedData: List<LocalisedDataDto>?,

    @SerializedName("genres")
    val genres: List<GenreDto>?,

    @SerializedName("containers")
    val containers: List<ContainerDto>?
)
