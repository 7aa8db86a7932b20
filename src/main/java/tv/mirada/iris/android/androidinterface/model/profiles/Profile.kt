package tv.mirada.iris.android.androidinterface.model.profiles

/**
 * A viewer profile of the household. [audioTrack] and [subtitleTrack] are the preferred track
 * languages, and a subtitle value of "UNSET" means no preference. [id] and [type] are fields for
 * Java callers.
 */
data class Profile(
    @JvmField val id: String,
    val avatar: Avatar?,
    val audioTrack: String?,
    val name: String?,
    val lastModified: String,
    @JvmField val type: Type,
    val parentalRating: Int?,
    val subtitleTrack: String?,
    val parentalControlEnabled: Boolean,
    val householdPinToPurchase: Boolean,
    val personalPin: String?,
    val isPinProtected: Boolean,
    val adultContentEnabled: Boolean,
    val newAppBlockingEnabled: Boolean,
    val isDefault: Boolean,
    val blockedApps: List<String>,
    val channelPreferences: String?
) {
    /**
     * True while the profile is protected by its own PIN.
     */
    val hasPersonalPin: Boolean
        get() = isPinProtected

    /**
     * Minor profiles cannot purchase; the household PIN check for the others is separate.
     */
    val canPurchase: Boolean
        get() = type != Type.MINOR

    enum class Type {
        ADULT,
        MINOR,
        HOSPITALITY,
        LEGACY
    }
}
