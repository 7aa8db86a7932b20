package tv.mirada.iris.database.profiles

import tv.mirada.iris.database.IrisDatabase
import tv.mirada.iris.database.profiles.entities.ProfileConfigEntity
import tv.mirada.iris.database.profiles.entities.ProfileEntity

/**
 * The stored profiles and profile settings, kept in IrisDatabase. Without a database nothing is
 * kept: reads are empty and writes are dropped. Room refuses these calls on the main thread.
 */
class ProfilesDatabase(private val database: IrisDatabase?) {

    fun getProfiles(): List<ProfileEntity> = database?.profileDao?.getProfiles() ?: emptyList()

    fun clearProfiles() {
        database?.profileDao?.deleteProfiles()
    }

    fun getConfig(key: String): String? = database?.profileDao?.getConfig(key)?.value

    fun setConfig(key: String, value: String?) {
        database?.profileDao?.insertConfig(ProfileConfigEntity(key, value))
    }
}
