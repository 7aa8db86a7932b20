package tv.mirada.iris.android.androidinterface.model.profiles

/**
 * The household's profiles, how many it may have, and the selected one (null when none is).
 */
data class ProfileList(
    val profiles: List<Profile>,
    val maxProfiles: Int,
    val selected: Profile? = null
)
