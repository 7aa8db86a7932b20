package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

/**
 * One image by URL. url is relative to the image base URL; sizes is keyed by the size names
 * "s", "m", "l" and "xl", and only its keys are read.
 */
data class ImageLinkDto(
    @SerializedName("url")
    val url: String?,

    @SerializedName("sizes")
    val sizes: Map<String, String>?
)
