package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * The images of an asset by directory and per-type counts, the parts of an Images that the reply
 * gives (the caller supplies base URL and image path). Each count map is keyed by the size names
 * "s", "m", "l" and "xl"; a missing type stays null.
 */
data class ImageDto(
    @SerializedName("dir")
    val dir: String?,

    @SerializedName("poster")
    val poster: Map<String, Int>?,

    @SerializedName("snapshot")
    val snapshot: Map<String, Int>?,

    @SerializedName("background")
    val background: Map<String, Int>?,

    @SerializedName("logo")
    val logo: Map<String, Int>?
)
