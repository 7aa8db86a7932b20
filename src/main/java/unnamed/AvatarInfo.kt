package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One avatar of the GET user/avatars answer: its id and the URL of its picture.
 */
data class AvatarInfo(
    @SerializedName("id")
    val id: String?,

    @SerializedName("url")
    val url: String?
)
