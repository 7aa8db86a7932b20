package tv.mirada.iris.android.utilities.resourcemanager

/**
 * Something that the [ResourceManager] hands to one request at a time, such as a player.
 */
interface IResource {
    val id: String
}
