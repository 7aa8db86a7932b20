package tv.mirada.iris.database.profiles.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One key and its value in the ProfileConfig table.
 */
@Entity(tableName = "ProfileConfig")
data class ProfileConfigEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "value")
    val value: String?
)
