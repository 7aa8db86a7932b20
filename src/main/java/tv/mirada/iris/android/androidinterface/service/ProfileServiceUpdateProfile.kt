package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

/**
 * Push the updated profile data to the data source.
 *
 * @param profile New profile data.
 * @return Result holding the updated profile or an error.
 */
internal suspend fun ProfileService.pushUpdatedProfile(profile: Profile): Result<ProfileError, Profile> {
    // The data source's result, success or error, is returned unchanged; no local profile state is
    // updated here.
    return dataSource.pushProfile(profile)
}
