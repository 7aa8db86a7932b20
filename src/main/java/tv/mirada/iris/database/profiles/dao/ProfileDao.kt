package tv.mirada.iris.database.profiles.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import tv.mirada.iris.database.profiles.entities.ProfileConfigEntity
import tv.mirada.iris.database.profiles.entities.ProfileEntity

/**
 * Access to the Profile and ProfileConfig tables. A row with an existing id replaces the old one.
 */
@Dao
interface ProfileDao {
    @Query("SELECT * FROM Profile")
    fun getProfiles(): List<ProfileEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfiles(profiles: List<ProfileEntity>)

    @Query("DELETE FROM Profile")
    fun deleteProfiles()

    @Query("SELECT * FROM ProfileConfig WHERE id = :id")
    fun getConfig(id: String): ProfileConfigEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertConfig(config: ProfileConfigEntity)
}
