package tv.mirada.iris.presenters.network

import tv.mirada.iris.domain.network.NetworkMonitor

/**
 * Listens to the network monitor while registered with it, and shows the view's no-connection
 * state whenever the connection is lost.
 */
class ConnectivityAwarePresenter(
    private val view: ConnectivityAwareContract.View,
    val networkMonitor: NetworkMonitor
) : ConnectivityAwareContract.Presenter, NetworkMonitor.Listener {

    override fun onNetworkChanged(connected: Boolean) {
        if (!connected) {
            view.onConnectionLost()
        }
    }
}
