/*
 * Holds the state of one resource request: its serial number, an optional attached resource, and a
 * status whose changes are pushed to registered listeners in insertion order. The type is always
 * reported as PLAYER, and this base implementation of accepts takes no resource.
 */
package tv.mirada.iris.android.utilities.resourcemanager

import tv.mirada.iris.android.player.PlayerResource
import tv.mirada.iris.android.player.PlayerResourceRequest

open class ResourceRequest(final override val serial: Int) : IResourceRequest {
    final override var resource: IResource? = null
        private set

    override fun isPlayerRequest(): Boolean =
        this is PlayerResourceRequest

    final override fun setResource(resource: PlayerResource?) {
        this.resource = resource
    }

    override fun accepts(res: IResource) = false

    final override val type: IResourceRequest.Type
        get() = IResourceRequest.Type.PLAYER

    final override var status: IResourceRequest.Status  = IResourceRequest.Status.CLOSED
        private set

    final override fun updateStatus(newStatus: IResourceRequest.Status) {
        val oldStatus = status
        status = newStatus
        listeners.forEach {
            when (newStatus) {
                IResourceRequest.Status.ACQUIRED -> it.onAcquired()
                // RELEASED notifies listeners only when the previous status was ACQUIRED, so
                // releasing a request that was never acquired stays silent. The status is stored
                // before any listener runs.
                IResourceRequest.Status.RELEASED -> if (oldStatus == IResourceRequest.Status.ACQUIRED)
                    it.onReleased()
                IResourceRequest.Status.CLOSED -> it.onClosed()
            }
        }
    }

    val listeners = LinkedHashSet<IResourceRequest.Listener>()
}
