/*
 * Hostname verifier that captures the default HttpsURLConnection verifier at construction and
 * forwards each check to it.
 */
package tv.mirada.iris.uiframework.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Hostname verifier that uses the platform's default verification
class SSLCertificateDisabler$NukeSSLCerts$2 implements HostnameVerifier {
	private final HostnameVerifier delegate;

	public SSLCertificateDisabler$NukeSSLCerts$2() {
		this.delegate = HttpsURLConnection.getDefaultHostnameVerifier();
	}

	@Override
	final public boolean verify(String string, SSLSession ssls) {
		// Returns false when no default verifier was captured or the delegate is this object, so
		// verification never recurses into itself.
		return delegate != null && delegate != this && delegate.verify(string, ssls);
	}
}
