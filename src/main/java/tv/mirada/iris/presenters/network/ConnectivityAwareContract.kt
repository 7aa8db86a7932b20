package tv.mirada.iris.presenters.network

/**
 * A screen that needs the network: it is told when the device goes offline.
 */
interface ConnectivityAwareContract {

    interface View {
        fun onConnectionLost()
    }

    interface Presenter
}
