/*
 * Request that accepts only player resources whose type flags share a bit with its mask.
 */
package tv.mirada.iris.android.player

import tv.mirada.iris.android.utilities.resourcemanager.IResource
import tv.mirada.iris.android.utilities.resourcemanager.ResourceRequest

class PlayerResourceRequest(type: Int, private val typeMask: Int) : ResourceRequest(type) {

    override fun accepts(res: IResource): Boolean {
        // Example: flags 3 and mask 2 give 2, accepted; mask 4 gives 0, refused.
        return ((res is PlayerResource) && (res.typeFlags and typeMask) > 0)
    }

    companion object
}
