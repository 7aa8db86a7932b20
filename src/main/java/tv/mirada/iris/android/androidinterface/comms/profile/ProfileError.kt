package tv.mirada.iris.android.androidinterface.comms.profile

/**
 * Why a profile request failed. The name errors come from creating or renaming a profile.
 */
enum class ProfileError {
    GENERIC_ERROR,
    /**
     * The profile no longer exists.
     */
    NOT_FOUND,
    EMPTY_NAME,
    INVALID_NAME,
    /**
     * Another profile of the household already has the name.
     */
    UNIQUE_NAME,
    /**
     * The profile was changed elsewhere since it was read.
     */
    CONFLICT
}
