package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.CopyOnWriteArrayList

/** Tells the registered listeners that the partner token was revoked. */
class NetflixTokenNotifier {

    private val listeners = CopyOnWriteArrayList<NetflixTokenListenerInterface>()

    fun register(listener: NetflixTokenListenerInterface?) {
        listener?.let { listeners.addIfAbsent(it) }
    }

    fun notifyRevoked(token: String) {
        listeners.forEach { it.onTokenRevoked(token) }
    }
}
