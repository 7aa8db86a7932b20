package tv.mirada.iris.android.player.offlineLicenses.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The License table: one row per key set id (the row's id), with its key set bytes and the time it
 * was last saved.
 */
@Dao
internal interface LicenseDao {

    @Query("SELECT EXISTS(SELECT 1 FROM License WHERE id = :keySetId)")
    fun isKeySetIdStored(keySetId: String): Boolean

    @Query("SELECT key_set_id FROM License")
    fun getAllKeySetIds(): List<ByteArray>

    @Query("SELECT key_set_id FROM License WHERE id = :keySetId")
    fun getKeySetIdBytes(keySetId: String): ByteArray?

    @Query("SELECT * FROM License WHERE id = :keySetId")
    fun getLicense(keySetId: String): License?

    @Query("SELECT COUNT(*) FROM License")
    fun countLicenses(): Int

    @Query("SELECT * FROM License ORDER BY last_usage ASC LIMIT 1")
    fun getOldestLicense(): License?

    /** A row with the same id is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLicenses(license: License)

    @Delete
    fun deleteLicense(license: License)

    @Query("DELETE FROM License")
    fun removeAllLicense()
}
