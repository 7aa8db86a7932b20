package tv.mirada.iris.database.profiles.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the Profile table (schema version 3). type holds the profile type's name, and
 * blockedApps the blocked package names in one text value.
 */
@Entity(tableName = "Profile")
data class ProfileEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "avatar_id")
    val avatarId: String?,
    @ColumnInfo(name = "image_link")
    val imageLink: String?,
    @ColumnInfo(name = "audio_lang")
    val audioLang: String?,
    @ColumnInfo(name = "name")
    val name: String?,
    @ColumnInfo(name = "last_modified")
    val lastModified: String,
    @ColumnInfo(name = "type")
    val type: String,
    @ColumnInfo(name = "parental_rating")
    val parentalRating: Int?,
    @ColumnInfo(name = "is_parental_control_enabled")
    val isParentalControlEnabled: Boolean,
    @ColumnInfo(name = "subtitles_lang")
    val subtitlesLang: String?,
    @ColumnInfo(name = "is_purchase_pin_required")
    val isPurchasePinRequired: Boolean,
    @ColumnInfo(name = "is_pin_required")
    val isPinRequired: Boolean,
    @ColumnInfo(name = "pin_code")
    val pinCode: String?,
    @ColumnInfo(name = "is_adult_content_enabled")
    val isAdultContentEnabled: Boolean,
    @ColumnInfo(name = "is_new_app_blocking_enabled")
    val isNewAppBlockingEnabled: Boolean,
    @ColumnInfo(name = "blocked_apps")
    val blockedApps: String?,
    @ColumnInfo(name = "channel_preferences")
    val channelPreferences: String?,
    /**
     * Added by the 2 to 3 migration with DEFAULT 0, so older rows read false.
     */
    @ColumnInfo(name = "automatic", defaultValue = "0")
    val automatic: Boolean
)
