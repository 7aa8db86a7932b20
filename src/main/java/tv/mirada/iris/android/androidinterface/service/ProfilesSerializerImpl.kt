/*
 * Reads a stored profile list from a generic serialized map, turning each profilesList entry into
 * a legacy Profile, and reads the active profile key from storage. Writing is a no-op, so this
 * serializer only loads data saved elsewhere.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class ProfilesSerializerImpl(dataStorageService: DataStorageService) :
    ByteArraySerializer<ProfileList>(dataStorageService),
    ProfilesSerializer {

    /**
     * Returns null when the object stored under profiles_active.dat is missing or is not a String,
     * because of the safe cast.
     */
    override fun getActiveProfileKey(): String? {
        return dataStorageService.readObject("profiles_active.dat") as? String
    }

    override fun writeTo(data: ProfileList, stream: DataOutputStream) {
        // Nothing is written
    }

    @Throws(IOException::class)
    override fun readFrom(stream: DataInputStream): ProfileList? {
        // Load the whole map and then process the data for Profile fields
        val map = SerializerUtils.readMap(stream) as? Map<String, Any?> ?: return null
        // A missing profilesList key gives an empty profile list; each item is cast to Map, so an
        // item that is not a map throws ClassCastException.
        val profiles = SerializerUtils.getList("profilesList", map)?.map {
            val item = it as Map<String, Any?>
            val id = SerializerUtils.getString("id", item)
            val avatarMap = SerializerUtils.getMap("avatar", item)
            // The avatar is only built when the entry holds an avatar map; otherwise the profile
            // has no avatar.
            val avatar = avatarMap?.let {
                Avatar(
                    SerializerUtils.getString("id", it),
                    URLImageLocator(SerializerUtils.getString("imageUrl", it)),
                    SerializerUtils.getBoolean("isSelected", it)
                )
            }
            val audioLang = SerializerUtils.getNullableString("audioLang", item)
            val userName = SerializerUtils.getNullableString("name", item)
            val lastModified = SerializerUtils.getString("lastModified", item)

            // Fields this format does not keep get fixed defaults: type LEGACY, null values, false
            // flags and an empty list.
            Profile(
                id,
                avatar,
                audioLang,
                userName,
                lastModified,
                Profile.Type.LEGACY,
                null,
                null,
                false,
                false,
                null,
                false,
                false,
                false,
                false,
                emptyList(),
                null
            )
        } ?: listOf()
        // Read from the top-level map, not from any profile entry.
        val maxProfiles = SerializerUtils.getInt("maxProfiles", map)
        return ProfileList(profiles, maxProfiles)
    }
}
