/*
 * Builds a fixed set of player resources at construction, here just "PRIMARY_PLAYER", a
 * PlayerProxy cached in manager.playerCache, and lends each out to one request until it is
 * released. allocated tracks taken or free per id; acquireResource picks the first free resource
 * the request accepts and marks it taken, and releaseResource frees it and clears the request's
 * resource.
 */
package tv.mirada.iris.android.player

import tv.mirada.iris.android.utilities.resourcemanager.IResourceAllocator
import tv.mirada.iris.android.utilities.resourcemanager.IResourceRequest

class PlayerResourceAllocator(manager: PlayerManager, allocator: MediaConnectorAllocator) :
    IResourceAllocator {

    private val resources: Map<String, PlayerResource>
    private val allocated: MutableMap<String, Boolean> = mutableMapOf()

    init {
        // Primary player
        val primaryPlayer = if (manager.playerIDs.contains("PRIMARY_PLAYER")) {
            // Singleton
            manager.playerCache.getOrPut("PRIMARY_PLAYER") {
                PlayerProxy(manager.context, manager.assembler)
            }
        } else null
        // If assertions are off, a missing primary player id reaches the non-null assertion below
        // and throws there.
        assert(primaryPlayer != null)
        val primaryResource = PlayerResource(
            primaryPlayer!!,
            allocator.createV3MediaController()
        )
        resources = mapOf(
            Pair("PRIMARY_PLAYER", primaryResource),
        )
        for (resource in resources) {
            allocated[resource.key] = false
        }
    }

    override fun releaseResource(res: IResourceRequest) {
        allocated[res.resource!!.id] = false
        res.setResource(null)
    }

    override fun acquireResource(res: IResourceRequest): Boolean {
        // Keys come in insertion order, so the first free accepted one wins; with the single
        // resource already taken this returns false until it is released.
        val resource = allocated.filter(
            predicate = {
                !it.value && res.accepts(resources.getValue(it.key))
            }
        ).keys.let {
            if (it.isNotEmpty()) {
                resources.getValue(it.first())
            } else null
        }
        val success = (resource != null)
        if (success) {
            res.setResource(resource)
            allocated[resource!!.id] = success
        }
        return success
    }

    override fun dispose() {
        // Do nothing
    }
}
