/*
 * Declares the Room database at schema version 3 over the profile and profile config entities,
 * reached through profileDao. Room upgrades older files step by step with two automatic
 * migrations, 1 to 2 and then 2 to 3. The second step uses RemoveDefaultAutoMigration, which drops
 * the Profile column named default.
 */
package tv.mirada.iris.database

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.DeleteColumn
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec

import tv.mirada.iris.database.profiles.dao.ProfileDao
import tv.mirada.iris.database.profiles.entities.ProfileConfigEntity
import tv.mirada.iris.database.profiles.entities.ProfileEntity

@Database(
    entities = [ProfileEntity::class, ProfileConfigEntity::class],
    version = 3,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3, spec = IrisDatabase.RemoveDefaultAutoMigration::class)
    ]
)
abstract class IrisDatabase : RoomDatabase() {
    abstract val profileDao: ProfileDao

    @DeleteColumn(tableName = "Profile", columnName = "default")
    class RemoveDefaultAutoMigration : AutoMigrationSpec

    companion object {
        @Volatile
        private var instance: IrisDatabase? = null
    }
}
