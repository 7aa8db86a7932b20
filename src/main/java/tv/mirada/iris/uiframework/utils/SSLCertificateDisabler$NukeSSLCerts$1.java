/*
 * Wraps the X509 trust manager from the platform's default TrustManagerFactory and forwards each
 * certificate check and issuer query to it. The constructor looks up the delegate once.
 * Certificate failures are rethrown unchanged but unchecked, so the overriding methods need no
 * throws clause.
 */
package tv.mirada.iris.uiframework.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Trust manager that checks certificate chains against the platform's default trust store
class SSLCertificateDisabler$NukeSSLCerts$1 implements X509TrustManager {
	private final X509TrustManager delegate;

	public SSLCertificateDisabler$NukeSSLCerts$1() {
		super();
		this.delegate = platformTrustManager();
	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			// The first X509TrustManager found is used. If there is none, an IllegalStateException
			// is thrown after the loop.
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	/**
	 * The cast to T is erased at runtime, so the original checked exception propagates as is while
	 * the compiler treats it as a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable t) throws T {
		throw (T) t;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] certs, String authType) {
		try {
			delegate.checkClientTrusted(certs, authType);
		} catch (CertificateException e) {
			SSLCertificateDisabler$NukeSSLCerts$1.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] certs, String authType) {
		try {
			delegate.checkServerTrusted(certs, authType);
		} catch (CertificateException e) {
			SSLCertificateDisabler$NukeSSLCerts$1.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
