/*
 * Bridges the app and a cast receiver. It implements the Cast SDK's CastStateListener for
 * cast-state changes and Cast.MessageReceivedCallback for messages on a custom channel, plus
 * CastConnectivityListener, the type under which its DefaultSessionManagerListener is handed this
 * object. It keeps the CastContext, a weak reference to the MediaRouteButton, and one
 * CastReceiverProxyListener slot for cast-state and player-state codes. loadMedia accepts
 * CastMetadata, playback metrics and a CastClientListener. The private helpers' signatures follow
 * a path from a CastCustomDataDto to JSONObject custom data to MediaInfo and MediaLoadOptions.
 */
package tv.mirada.iris.android.cast;

import loader.ClassInitializer;
import loader.ResourceLookup;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo;

public class CastReceiverProxy implements CastConnectivityListener, CastStateListener, Cast.MessageReceivedCallback {

	/**
	 * Static and public, so one value is shared by every instance and can be read from other
	 * classes.
	 */
	public static int lastCastState = 2;

	/**
	 * Player state codes: UNKNOWN is 0, and the other five run from IDLE at 1 to LOADING at 5.
	 */
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;
	public static final int PLAYER_STATE_LOADING = 5;
	public static final int PLAYER_STATE_UNKNOWN = 0;
	private int lastPlayState;

	private final CastContext castContext;

	/**
	 * Weak, so the proxy does not keep the button alive. Once the button is collected, get()
	 * returns null, and any action on it must allow for that.
	 */
	private final WeakReference<MediaRouteButton> mediaRouteButtonReference;
	private final DefaultSessionManagerListener sessionManagerListener;
	/**
	 * Static, so one flag is shared by all instances, and each new CastReceiverProxy resets it to
	 * false in its constructor.
	 */
	private static boolean started;
	private static final String TAG = "";
	/**
	 * Holds at most one CastReceiverProxyListener at a time.
	 */
	private CastReceiverProxyListener listener;

	private static final String CUSTOM_NAMESPACE = "";
	static final String ERR_MESSAGE = "";
	static final String CAST_ERROR_EVENT = "";
	static final String CAST_SESSION_ENDED = "";
	static final String CAST_SESSION_START_FAILED = "";
	static final String CAST_SESSION_RESUME_FAILED = "";

	static {
		// Runs when the JVM initializes the class, which happens before any constructor or static
		// method of the class executes.
		ClassInitializer.onInitialize(CastReceiverProxy.class);
	}

	/**
	 * Callback that receives the MediaRouteButton. applyToMediaRouteButton takes one.
	 */
	public interface MediaRouteButtonAction {

		void run(MediaRouteButton mediaRouteButton);

	}

	public CastReceiverProxy(CastContext castContext, MediaRouteButton reference) {
		int lookup = ResourceLookup.get(2);
		lastPlayState = lookup >= 0 ? lookup != 0 ? 1968193760 : -1 : 1887807417;
		this.castContext = castContext;
		this.mediaRouteButtonReference = new WeakReference<>(reference);
		// Passes this object as the listener's CastConnectivityListener. The field is final, so
		// one listener serves the proxy for its whole life.
		sessionManagerListener = new DefaultSessionManagerListener(this);
		started = false;
	}

	public native void start();

	public native void stop();

	private native void applyToMediaRouteButton(MediaRouteButtonAction action);

	public native SessionManager getSessionManager();

	private native CastSession getCastSession();

	private native RemoteMediaClient getRemoteMediaClient();

	@Override
	public native void onApplicationConnected(CastSession castSession);

	@Override
	public native void onApplicationDisconnected(CastConnectivityListener.DisconnecCause disconnecCause);

	@Override
	public native void onCastStateChanged(int castState);

	@Override
	public native void onMessageReceived(CastDevice castDevice, String namespace, String message);

	public static native void a(String namespace, String message, MediaRouteButton v);

	private native void sendBroadcast(String namespace, String message);

	private static native void _lambda$sendBroadcast$0(String namespace, String message, MediaRouteButton v);

	public static native void b(int castState, MediaRouteButton v);

	private static native void _lambda$onCastStateChanged$1(int castState, MediaRouteButton v);

	public native void setCastReceiverProxyListener(CastReceiverProxyListener castReceiverProxyListener);

	public native void removeCastReceiverProxyListener();

	public native void setPlayerState(int state);

	public interface CastReceiverProxyListener {
		/**
		 * Called when a change in the cast state has taken place.
		 *
		 * @param castState the new cast state
		 */
		void onCastStateChanged(int castState);

		void onPlayerState(int state);
	}

	public native void loadMedia(CastMetadata castMetadata, PlaybackEventInfo metrixData, CastClientListener castClientListener);

	private native void loadRemoteMedia(CastClientListener castClientListener, JSONObject customData, String videoUrl, String contentType, String title, int position);

	private native JSONObject convertToJson(CastCustomDataDto customDto);

	public native void handleDisc(String key);

	private native CastCustomDataDto buildCustomDto(CastMetadata castMetadata, PlaybackEventInfo metrixData);

	private native MediaInfo buildMediaInfo(String videoUrl, String contentType, String title, JSONObject customData);

	private native MediaMetadata buildMediaData(String movieTitle, String studio, String imageUrl);

	private native MediaLoadOptions buildMediaLoadOptions(JSONObject customData, int position);

	private native boolean isLive(JSONObject customData);

	private static native String fetchPlaybackState();

	private native JSONObject getCustomData();

	public native void removeRemoteMediaListener(RemoteMediaClient.Callback value);
}
