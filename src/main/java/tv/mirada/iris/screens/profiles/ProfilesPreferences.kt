package tv.mirada.iris.screens.profiles

/**
 * The profile settings kept on the device (Assemblers.profilesPreferences). Its implementation and
 * members come with the profile screens.
 */
interface ProfilesPreferences
