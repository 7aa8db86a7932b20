package tv.mirada.iris.android.androidinterface.comms.genre

import com.google.gson.annotations.SerializedName

/**
 * One language variant of a category; only the first entry's name is used, as its title.
 */
data class LocalisedDataDto(
    @SerializedName("nam")
    val name: String?
)
