/*
 * Static checks on cast state: whether Chromecast is available, whether a CastSession is connected
 * or disconnected (passed in, or through the no-argument overloads), the cast device's name, and
 * whether a MediaInfo is live or start-over content. The class keeps no state of its own.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastSession;

/**
 * Checks and extracting info from the chromecast.
 */
public class ChromecastHelper {

	static {
		ClassInitializer.onInitialize(ChromecastHelper.class);
	}

	public static native boolean isChromecastAvailable();

	public static native boolean isConnected(CastSession castSession);

	public static native boolean isConnected();

	private static native boolean isDisconnected(CastSession castSession);

	public static native boolean isDisconnected();

	public static native String extractCastDeviceName();

	public static native boolean contentIsLive(MediaInfo mediaInfo);

	public static native boolean contentIsStartOver(MediaInfo mediaInfo);

	public static native void isParentalEnabledForChromecast();
}
