package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList

/**
 * Serializer of the profile list that also knows which profile was last active.
 */
interface ProfilesSerializer : Serializer<ProfileList> {
    /**
     * The stored key of the active profile, or null when none is stored.
     */
    fun getActiveProfileKey(): String?
}
