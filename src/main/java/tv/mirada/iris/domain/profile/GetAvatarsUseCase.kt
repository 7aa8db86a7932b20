/*
 * Both public calls fetch the avatar list afresh on the IO dispatcher and reshape the same result:
 * one wraps the whole list as a single category, the other picks its first entry. Entries lacking
 * an id or a URL are dropped, so a successful fetch can still hold an empty list.
 */
package tv.mirada.iris.domain.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.avatar.AvatarRetrofitService
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.AvatarCategory

/**
 * The avatars that a profile may take, from the platform's avatar list (GET user/avatars). They
 * come as one category; the default avatar is the first of the list. A null [avatarService] (no
 * platform address yet) or a failed request gives GENERIC_ERROR.
 */
class GetAvatarsUseCase(private val avatarService: AvatarRetrofitService?) {

    suspend fun getAvatarCategories(): Result<ProfileError, List<AvatarCategory>> {
        val avatars = fetchAvatars()
        // Passes the fetch's codes, error and throwable through unchanged; a failed fetch has no
        // data, so the category list stays null.
        return Result(avatars.httpCode, avatars.errorCode, avatars.error,
            avatars.data?.let { listOf(AvatarCategory(it)) }, avatars.throwable)
    }

    suspend fun getDefaultAvatar(): Result<ProfileError, Avatar> {
        val avatars = fetchAvatars()
        val default = avatars.data?.firstOrNull()
        return when {
            !avatars.isSuccess() -> Result(avatars.httpCode, avatars.errorCode, avatars.error, null, avatars.throwable)
            // Reached on a successful fetch whose list is empty, including when every entry lacked
            // an id or a URL.
            default == null -> Result(ProfileError.NOT_FOUND, null)
            else -> Result(null, default)
        }
    }

    private suspend fun fetchAvatars(): Result<ProfileError, List<Avatar>> = withContext(Dispatchers.IO) {
        try {
            // The !! throws on a null service, which the catch below turns into GENERIC_ERROR with
            // http code -1.
            val response = avatarService!!.list(emptyMap()).execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val avatars = body.mapNotNull { info ->
                    val id = info.id
                    val url = info.url
                    if (id != null && url != null) Avatar(id, URLImageLocator(url, Images.Type.AVATAR, null as Array<Images.Size>?), false) else null
                }
                // Error code 0 marks success here; both failure paths below use -1.
                Result(response.code(), 0, null, avatars, null)
            } else {
                Result(response.code(), -1, ProfileError.GENERIC_ERROR, null, null)
            }
        } catch (t: Throwable) {
            Result(-1, -1, ProfileError.GENERIC_ERROR, null, t)
        }
    }
}
