/*
 * Receives CastSession lifecycle callbacks from the Cast SessionManager: starting, started, start
 * failed, resuming, resumed, resume failed, suspended, ending and ended. CastReceiverProxy
 * constructs one with itself as the CastConnectivityListener. Its DisconnecCause values match the
 * start-failed, resume-failed and ended callbacks by name.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

class DefaultSessionManagerListener implements SessionManagerListener<CastSession> {

	/**
	 * Typed as the interface, so this class can reach only onApplicationConnected and
	 * onApplicationDisconnected on it.
	 */
	private final CastConnectivityListener castReceiverProxy;

	private static final String TAG = "";

	static {
		ClassInitializer.onInitialize(DefaultSessionManagerListener.class);
	}

	public DefaultSessionManagerListener(CastConnectivityListener castReceiverProxy) {
		this.castReceiverProxy = castReceiverProxy;
	}

	@Override
	public native void onSessionEnded(CastSession castSession, int i);

	@Override
	public native void onSessionEnding(CastSession castSession);

	@Override
	public native void onSessionResumeFailed(CastSession castSession, int i);

	@Override
	public native void onSessionResumed(CastSession castSession, boolean b);

	@Override
	public native void onSessionResuming(CastSession castSession, String s);

	@Override
	public native void onSessionStartFailed(CastSession castSession, int i);

	@Override
	public native void onSessionStarted(CastSession castSession, String s);

	@Override
	public native void onSessionStarting(CastSession castSession);

	@Override
	public native void onSessionSuspended(CastSession castSession, int reason);

	private native String getSusspendedCauseLabel(int i);
}
