package tv.mirada.iris.android.utilities.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.mirada.iris.domain.network.NetworkMonitor.InterfaceType

/**
 * The device's network as ConnectivityManager reports it. [connected] and [interfaceType] hold the
 * active network's state; the system's network callback brings each change into [scope], where
 * they are read again.
 */
class NetworkMonitorDefault(context: Context, val scope: CoroutineScope) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    private val mutableInterfaceType = MutableStateFlow(InterfaceType.TYPE_NONE)
    private val mutableConnected = MutableStateFlow(false)

    /** The interface of the active network, TYPE_NONE while there is none. */
    val interfaceType: StateFlow<InterfaceType> = mutableInterfaceType

    /** Whether there is an active, connected network. */
    val connected: StateFlow<Boolean> = mutableConnected

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = refresh()

        override fun onLost(network: Network) = refresh()

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = refresh()
    }

    init {
        update()
        connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
    }

    private fun refresh() {
        scope.launch { update() }
    }

    private fun update() {
        val type = activeInterfaceType()
        mutableInterfaceType.value = type
        mutableConnected.value = type != InterfaceType.TYPE_NONE
    }

    @Suppress("DEPRECATION")
    private fun activeInterfaceType(): InterfaceType {
        val info = connectivityManager?.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return InterfaceType.TYPE_NONE
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> InterfaceType.TYPE_WIFI
            ConnectivityManager.TYPE_ETHERNET -> InterfaceType.TYPE_ETHERNET
            else -> InterfaceType.TYPE_MOBILE
        }
    }
}
