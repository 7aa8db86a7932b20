package tv.mirada.iris.android.utilities.resourcemanager

/**
 * Hands the app's scarce resources (the player) to the requests that ask for them
 * (Assemblers.resourceManager). Its allocators and requests come with the player's issue.
 */
class ResourceManager
