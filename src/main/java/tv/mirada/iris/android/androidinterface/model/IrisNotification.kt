package tv.mirada.iris.android.androidinterface.model

import java.util.Date

/**
 * A notification-centre message. The flags are changed through copy. An expiry date left unset
 * never expires.
 */
data class IrisNotification(
    val id: String,
    val groupId: String?,
    val shown: Boolean,
    val globalShown: Boolean,
    val localShown: Boolean,
    val interacted: Boolean,
    val cell: ElementsCell,
    val publicationDate: Date,
    val validityExpiryDate: Date?,
    val messageExpiryDate: Date?,
    val seen: Boolean = false,
    val viewed: Boolean = false,
    val dismissed: Boolean = false,
    val opened: Boolean = false,
) {
    /**
     * Date shown in the list.
     */
    val date: Date?
        get() = publicationDate

    /**
     * End of the notification's validity in the list; the message expiry when that is unset.
     */
    val timestamp: Date
        get() = validityExpiryDate ?: messageExpiryDate ?: Date(Long.MAX_VALUE)

    /**
     * End of the message itself; the validity end when that is unset.
     */
    val expirationDate: Date
        get() = messageExpiryDate ?: validityExpiryDate ?: Date(Long.MAX_VALUE)

    val read: Boolean
        get() = opened

    /**
     * The group the notification is reported under.
     */
    val type: String?
        get() = groupId

    /**
     * The cell whose action runs when the notification is selected.
     */
    val payload: ElementsCell
        get() = cell
}
