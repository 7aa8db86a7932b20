package tv.mirada.iris.android.utilities.resourcemanager

/**
 * Gives resources to requests through [allocators]. When none is free, the newest request wins:
 * holders of a resource that it accepts are released (status RELEASED) until it gets one.
 */
class ResourceManager(private vararg val allocators: IResourceAllocator) {

    /** The requests holding a resource, oldest first, with the allocator that served each. */
    private val holders = LinkedHashMap<IResourceRequest, IResourceAllocator>()

    /**
     * Gives [request] a resource and sets it ACQUIRED; returns false when none can be had.
     */
    @Synchronized
    fun acquire(request: IResourceRequest): Boolean {
        if (holders.containsKey(request)) {
            return true
        }
        if (!allocate(request)) {
            for (holder in holders.keys.toList()) {
                val held = holder.resource ?: continue
                if (request.accepts(held)) {
                    takeBack(holder)
                    holder.updateStatus(IResourceRequest.Status.RELEASED)
                    if (allocate(request)) break
                }
            }
        }
        if (!holders.containsKey(request)) {
            return false
        }
        request.updateStatus(IResourceRequest.Status.ACQUIRED)
        return true
    }

    /**
     * Frees the resource of [request], if it holds one, and sets it CLOSED.
     */
    @Synchronized
    fun release(request: IResourceRequest) {
        takeBack(request)
        request.updateStatus(IResourceRequest.Status.CLOSED)
    }

    private fun allocate(request: IResourceRequest): Boolean {
        for (allocator in allocators) {
            if (allocator.acquireResource(request)) {
                holders[request] = allocator
                return true
            }
        }
        return false
    }

    private fun takeBack(request: IResourceRequest) {
        holders.remove(request)?.releaseResource(request)
    }
}
