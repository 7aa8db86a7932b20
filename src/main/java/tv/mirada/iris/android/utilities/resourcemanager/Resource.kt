package tv.mirada.iris.android.utilities.resourcemanager

/**
 * Base of the managed resources. A resource made without an id is the primary player, the only
 * resource that PlayerResourceAllocator manages, which keeps its availability under that id.
 */
abstract class Resource(override val id: String = "PRIMARY_PLAYER") : IResource
