package tv.mirada.iris.uiframework.network

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import tv.mirada.iris.android.utilities.network.NetworkMonitorDefault
import tv.mirada.iris.domain.network.NetworkMonitor

/**
 * The [NetworkMonitor] that the services and screens use, over the device's [monitor].
 */
class NetworkMonitorAdapter(private val monitor: NetworkMonitorDefault) : NetworkMonitor {

    override fun isConnected(): Boolean = monitor.connected.value

    override fun getInterfaceType(): NetworkMonitor.InterfaceType = monitor.interfaceType.value

    /**
     * The listener hears of each change of the connection after it is added, in the monitor's
     * scope.
     */
    override fun addListener(listener: NetworkMonitor.Listener) {
        val job = monitor.scope.launch {
            monitor.connected.drop(1).collect { listener.onNetworkChanged(it) }
        }
        // A listener added twice hears each change once.
        synchronized(jobs) { jobs.put(listener, job) }?.cancel()
    }

    override fun removeListener(listener: NetworkMonitor.Listener) {
        synchronized(jobs) { jobs.remove(listener) }?.cancel()
    }

    private val jobs = HashMap<NetworkMonitor.Listener, Job>()
}
