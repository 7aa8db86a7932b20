package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.CopyOnWriteArrayList

/** The listeners to tell when the partner token is revoked. */
class NetflixTokenNotifier {

    private val listeners = CopyOnWriteArrayList<NetflixTokenListenerInterface>()

    fun register(listener: NetflixTokenListenerInterface?) {
        listener?.let { listeners.addIfAbsent(it) }
    }
}
