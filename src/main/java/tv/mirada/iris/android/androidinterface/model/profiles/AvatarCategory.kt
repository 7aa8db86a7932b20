package tv.mirada.iris.android.androidinterface.model.profiles

/**
 * A group of avatars offered together when a picture is chosen.
 */
data class AvatarCategory(val avatars: List<Avatar>)
