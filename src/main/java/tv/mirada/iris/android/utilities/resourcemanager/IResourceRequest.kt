package tv.mirada.iris.android.utilities.resourcemanager

import tv.mirada.iris.android.player.PlayerResource

/**
 * A request for a resource, handed to the [ResourceManager]. Its status tells whether it holds
 * the resource now.
 */
interface IResourceRequest {

    enum class Type {
        PLAYER
    }

    enum class Status {
        /** The request holds its resource. */
        ACQUIRED,
        /** The manager took the resource back. */
        RELEASED,
        /** The request is not in use, or its owner gave it up. */
        CLOSED
    }

    interface Listener {
        fun onAcquired()

        fun onReleased()

        fun onClosed() {}
    }

    val serial: Int

    /**
     * The resource held, or null.
     */
    val resource: IResource?

    val type: Type

    val status: Status

    fun isPlayerRequest(): Boolean

    fun setResource(resource: PlayerResource?)

    /**
     * Whether [res] can serve this request.
     */
    fun accepts(res: IResource): Boolean

    fun updateStatus(newStatus: Status)
}
