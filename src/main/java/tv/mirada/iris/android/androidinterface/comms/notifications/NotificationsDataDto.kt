package tv.mirada.iris.android.androidinterface.comms.notifications

import com.google.gson.annotations.SerializedName

/**
 * A notifications push message: the sender's data version, the badge count, the message language
 * and the notifications themselves. Every parameter defaults, so Gson uses the no-arg constructor.
 */
data class NotificationsDataDto(
    @SerializedName("ver")
    val version: String? = null,

    @SerializedName("badge")
    val badgeCount: Int = 0,

    @SerializedName("lan")
    val language: String? = null,

    @SerializedName("notifications")
    val notifications: List<NotificationDto>? = null
) {

    /**
     * One notification. Dates are platform date strings; groupId ties the notifications that
     * replace each other; cell is the home-page cell that shows it, as raw JSON values.
     */
    data class NotificationDto(
        @SerializedName("id")
        val id: String? = null,

        @SerializedName("groupId")
        val groupId: String? = null,

        @SerializedName("publicationDate")
        val publicationDate: String? = null,

        @SerializedName("validityExpiryDate")
        val validityExpiryDate: String? = null,

        @SerializedName("messageExpiryDate")
        val messageExpiryDate: String? = null,

        @SerializedName("cell")
        val cell: Map<String, Any>? = null
    )
}
