/*
 * Declares the Room database at schema version 1 with the single License table, exposing its DAO.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [License::class],
    version = 1
)
@TypeConverters
internal abstract class LicenseDatabase : RoomDatabase() {
    abstract fun licenseDao(): LicenseDao
}
