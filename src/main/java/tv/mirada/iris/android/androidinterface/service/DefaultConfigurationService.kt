package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.HeadersInterceptor

/**
 * The header callbacks and default listeners of RetrofitServiceFactory, chosen by [index]:
 * 2, the default disconnection timeout listener, and 3, the default source IP listener: nothing
 * listens until others are set;
 * 9, the callback of the IRIS-DISCONNECTION-TIMEOUT header: tells
 * RetrofitServiceFactory.disconnectionTimeoutListener;
 * 10, the callback of the IRIS-SOURCE-ADDRESS header: gives its value to
 * RetrofitServiceFactory.sourceIpListener.
 */
class DefaultConfigurationService(private val index: Int) : RetrofitServiceFactory.DisconnectionTimeoutListener,
    RetrofitServiceFactory.SourceIpListener, HeadersInterceptor.Callback {

    override fun onDisconnectionTimeout() {
        when (index) {
            2 -> Unit
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }

    override fun onSourceIp(sourceIp: String?) {
        when (index) {
            3 -> Unit
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }

    override fun onHeader(name: String, value: String) {
        when (index) {
            9 -> RetrofitServiceFactory.disconnectionTimeoutListener?.onDisconnectionTimeout()
            10 -> RetrofitServiceFactory.sourceIpListener?.onSourceIp(value)
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }
}
