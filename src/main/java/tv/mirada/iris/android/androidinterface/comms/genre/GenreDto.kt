package tv.mirada.iris.android.androidinterface.comms.genre

import com.google.gson.annotations.SerializedName

/**
 * id is read from "extRef". Genres where it is null are skipped when a category's tags are built.
 */
data class GenreDto(
    @SerializedName("extRef")
    val id: String?
)
