package tv.mirada.iris.domain.network

/**
 * Watches the device's network connection: whether there is one, over which kind of interface,
 * and tells listeners when that changes.
 */
interface NetworkMonitor {

    enum class InterfaceType {
        TYPE_WIFI,
        TYPE_ETHERNET,
        TYPE_MOBILE,
        /** No active network. */
        TYPE_NONE
    }

    fun interface Listener {
        fun onNetworkChanged(connected: Boolean)
    }

    fun isConnected(): Boolean

    /**
     * The interface of the active network, TYPE_NONE while there is none.
     */
    fun getInterfaceType(): InterfaceType

    /**
     * The same as getInterfaceType().
     */
    fun getActiveInterfaceType(): InterfaceType = getInterfaceType()

    /**
     * The same as getInterfaceType().
     */
    fun activeInterfaceType(): InterfaceType = getInterfaceType()

    fun addListener(listener: Listener)

    /**
     * Stops telling listener of changes; a listener that was never added is ignored. A monitor
     * that keeps no listeners has nothing to remove.
     */
    fun removeListener(listener: Listener) = Unit
}
