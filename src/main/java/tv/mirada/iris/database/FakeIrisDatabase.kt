/*
 * Declares a Room database over the Profile and ProfileConfig entities at schema version 1,
 * extending IrisDatabase and so inheriting its profileDao accessor.
 */
package tv.mirada.iris.database

import androidx.room.Database

import tv.mirada.iris.database.profiles.entities.ProfileConfigEntity
import tv.mirada.iris.database.profiles.entities.ProfileEntity

@Database(entities = [ProfileEntity::class, ProfileConfigEntity::class], version = 1)
abstract class FakeIrisDatabase : IrisDatabase() {
    companion object {
        @Volatile
        private var INSTANCE: FakeIrisDatabase? = null
    }
}
