package tv.mirada.iris.android.androidinterface.comms

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Accepts what the default verifier accepts, and also a host on the local network: a set-top box
 * is reached by its address, which its certificate does not name.
 */
class CustomHostnameVerifier : HostnameVerifier {

    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            return true
        }
        if (hostname.isNullOrEmpty()) {
            return false
        }
        if (!hostname.contains(':') && !hostname.matches(Regex("""\d{1,3}(\.\d{1,3}){3}"""))) {
            return false
        }
        val address = try {
            InetAddress.getByName(hostname)
        } catch (e: Exception) {
            return false
        }
        return address.isSiteLocalAddress || address.isLinkLocalAddress || address.isLoopbackAddress
    }

    companion object {
        /**
         * One verifier per certificate pin, shared by the clients that use that pin.
         */
        @JvmField
        val instances = ConcurrentHashMap<String, CustomHostnameVerifier>()
    }
}
