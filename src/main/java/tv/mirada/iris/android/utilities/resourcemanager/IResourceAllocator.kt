package tv.mirada.iris.android.utilities.resourcemanager

/**
 * Hands out the resources of one kind.
 */
interface IResourceAllocator {

    /**
     * Gives [res] a free resource that it accepts and returns true, or returns false when there
     * is none.
     */
    fun acquireResource(res: IResourceRequest): Boolean

    /**
     * Frees the resource that [res] holds.
     */
    fun releaseResource(res: IResourceRequest)

    fun dispose()
}
